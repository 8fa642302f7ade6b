/*
 * Shows a regulator controller's channels as a grid of RecyclerView items: one discrete channel
 * drawn as an on/off icon, a filtered run of sensor channels shown as converted values with units,
 * and a comfort parameter last. The constructor narrows the given map from channel number to
 * sensor index, first by the controller's mode and then by channel values, and builds the item
 * list [discrete, sensors..., comfort] for an inner adapter. An item's role comes only from its
 * position: 0 is the discrete channel, the last is comfort, and anything between is a sensor.
 * Updates enter through updateChannelsState, updateParamsState and disableAllItems. The adapter
 * routes each to the view holder it has registered at the matching position, while binding reads
 * live data from ControllersManager.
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
import com.mivolin.core_1msmartphone.model.channels.Channel;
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

public class ControllersListChannelsGroupViewRegulator extends ControllersListChannelsGroupViewBase {

    private static final String TAG = "1m_c" + ControllersListChannelsGroupViewRegulator.class.getSimpleName();
    private static final String TAG_LOG = "c" + ControllersListChannelsGroupViewRegulator.class.getSimpleName() + " ";

    /**
     * Grid width used for every layout; createRvLayoutManager_Grid returns a grid of this width
     * whatever columns argument it receives.
     */
    private static final int GRID_COLUMNS_MAX = 5;

    /**
     * Item numbers in display order: the discrete channel number, then the kept sensor channel
     * numbers, then the comfort parameter number. The last element is a parameter number, not a
     * channel, and getChannelsNumbers relies on that by dropping it.
     */
    private final ArrayList<Integer> ITEMS_NUMBERS = new ArrayList<>();

    private ItemsAdapter mItemsAdapter;
    private ControllerIdentifier mControllerIdentifier;

    private int mTextColorInactive;
    private int mTextColorDisable;

    private Drawable mDrActive;
    private Drawable mDrInactive;
    private Drawable mDrDisable;

    private int mNumberOfDiscreteChannel;
    private int mNumberParamComfort;
    /**
     * Filtered copy of the map from channel number to sensor index, in ascending sensor-index
     * order. getChannelIndex reads it to choose names, value conversions and units for sensor
     * items.
     */
    private LinkedHashMap<Integer, Integer> mSensorsIndexesByChannelsNumbers;

    /**
     * Builds only the base view. Items, colours, drawables and the adapter are set up only by the
     * five-argument constructor, and the update methods use that adapter.
     */
    public ControllersListChannelsGroupViewRegulator(Context context) {
        super(context);
    }

    public ControllersListChannelsGroupViewRegulator(Context context,
                                                     ControllerIdentifier controllerIdentifier,
                                                     LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers,
                                                     int numberOfDiscreteChannel,
                                                     int numberParamComfort) {
        super(context);

        // Worked example: given {10→1, 11→2, 12→3} and a mode whose sensor count is 2, the
        // sensor-type filter gives {10→1, 11→2}. The visibility filter then keeps 10
        // unconditionally and keeps 11 only if its channel exists and its value is not -10000. The
        // items become [discrete, 10, 11, comfort].
        LinkedHashMap<Integer, Integer> leftChannels =
                leftChannelsWithNormalValues(
                        controllerIdentifier,
                        leftChannelsBySensorType(
                                controllerIdentifier,
                                sensorsIndexesByChannelsNumbers
                        )
                );

        // The computed count (sensors plus discrete plus comfort) is passed but not used, so the
        // grid is GRID_COLUMNS_MAX wide.
        final RecyclerView.LayoutManager layoutManager =
                createRvLayoutManager_Grid(1 + leftChannels.keySet().size() + 1);
        setLayoutManager(layoutManager);

        mNumberOfDiscreteChannel = numberOfDiscreteChannel;
        mNumberParamComfort = numberParamComfort;
        // This order is a rule the adapter depends on: position 0 must be the discrete channel and
        // the last position the comfort parameter.
        ITEMS_NUMBERS.add(numberOfDiscreteChannel);
        ITEMS_NUMBERS.addAll(leftChannels.keySet());
        ITEMS_NUMBERS.add(numberParamComfort);

        mControllerIdentifier = controllerIdentifier;
        mSensorsIndexesByChannelsNumbers = new LinkedHashMap<>(leftChannels);

        // Colours and drawables must exist before the adapter is attached, because binding a
        // holder can already call getTextColor and getValueDrawable.
        initObjects();
        initAdapter();
    }

    /**
     * Second filter. The first entry is kept without any check, and each later entry is kept only
     * if the controller has that channel and its integer value is not -10000. Order follows the
     * input map. If the controller is not found, the input map itself is returned unfiltered.
     */
    private LinkedHashMap<Integer, Integer> leftChannelsWithNormalValues(
            ControllerIdentifier controllerIdentifier,
            LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers) {

        final Controller controller =
                ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return sensorsIndexesByChannelsNumbers;

        ArrayList<Integer> channelsNumbers = new ArrayList<Integer>(sensorsIndexesByChannelsNumbers.keySet());

        ArrayList<Integer> visibleChannelsNumbers = getNumbersOfVisibleChannels(controller.getChannels(), channelsNumbers);
        LinkedHashMap<Integer, Integer> visibleChannelsIndexesByNumbers = new LinkedHashMap<>();

        for (Integer channelNumber : visibleChannelsNumbers) {
            Integer channelIndex = sensorsIndexesByChannelsNumbers.get(channelNumber);
            if (channelIndex != null) {
                visibleChannelsIndexesByNumbers.put(channelNumber, channelIndex);
            }
        }

        return visibleChannelsIndexesByNumbers;
    }

    /**
     * First filter. Keeps only channels whose sensor index lies between 1 and the count derived
     * from the mode parameter, ordered by ascending index rather than input order. For example,
     * {10→2, 11→1} with count 2 becomes {11→1, 10→2}. A missing controller returns the input map
     * itself.
     */
    private LinkedHashMap<Integer, Integer> leftChannelsBySensorType(
            ControllerIdentifier controllerIdentifier,
            LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers) {

        final Controller controller =
                ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return sensorsIndexesByChannelsNumbers;

        ArrayList<Integer> channelsNumbersBySensorType =
                getNumbersOfChannelsBySensorType(controller, sensorsIndexesByChannelsNumbers);

        LinkedHashMap<Integer, Integer> leftChannels = new LinkedHashMap<>();
        for (Integer channelNumber : channelsNumbersBySensorType) {
            Integer channelIndex = sensorsIndexesByChannelsNumbers.get(channelNumber);
            if (channelIndex != null) {
                leftChannels.put(channelNumber, channelIndex);
            }
        }

        return leftChannels;
    }

    /**
     * Asks the mode helper how many sensor channels the current mode has, then collects the
     * channel mapped to each index in turn. Indexes with no channel are skipped, so the list can
     * be shorter than the count. A count of zero or less yields an empty list.
     */
    private ArrayList<Integer> getNumbersOfChannelsBySensorType(
            Controller controller, LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers) {

        final int valueOfModeParam = ControllersParametersHelper.getValueOfModeParam(controller);
        final int countOfChannelsBySensorType = ModeSensorHelper.getCountOdChannelsBySensorType(valueOfModeParam);

        ArrayList<Integer> channelsNumbersBySensorType = new ArrayList<>();

        // sensor indexes start at 1
        for (int index = 1; index <= countOfChannelsBySensorType; index++) {

            int channelNumber = getChannelNumberByIndex(sensorsIndexesByChannelsNumbers, index);
            if (channelNumber != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                channelsNumbersBySensorType.add(channelNumber);
            }
        }

        return channelsNumbersBySensorType;
    }

    /**
     * Linear reverse lookup over the map. When several channels share an index, the first in
     * insertion order wins. Null values are skipped so they are never unboxed.
     */
    private static int getChannelNumberByIndex(LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers, int index) {
        for (int number : sensorsIndexesByChannelsNumbers.keySet()) {
            Integer channelIndex = sensorsIndexesByChannelsNumbers.get(number);
            if (channelIndex != null) {
                if (channelIndex == index) return number;
            }
        }
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    private RecyclerView.LayoutManager createRvLayoutManager_Grid(int columns) {
        final int columnsF = GRID_COLUMNS_MAX;
        return new GridLayoutManager(AppCore.getContext(), columnsF);
    }

    /**
     * Resources are loaded from the application context, not from the view's own context.
     */
    private void initObjects() {
        initColors();
        initDrawables();
    }

    private void initColors() {
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    /**
     * Three relay icons, for the states active, inactive and disabled, chosen per value by
     * getValueDrawable.
     */
    private void initDrawables() {
        mDrActive = VectorDrawableCompat.create(
                AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        mDrInactive = VectorDrawableCompat.create(
                AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        mDrDisable = VectorDrawableCompat.create(
                AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
    }

    private void initAdapter() {
        mItemsAdapter = new ItemsAdapter(ITEMS_NUMBERS);
        setAdapter(mItemsAdapter);
    }

    /**
     * Draws every channel item as inactive and hides the comfort value; see disableChannels.
     */
    @Override
    public void disableAllItems() {
        mItemsAdapter.disableChannels();
    }

    /**
     * Only channels whose number is among the items except the last are forwarded. Each forwarded
     * channel is drawn as if the controller were active, whatever its real state.
     */
    @Override
    public void updateChannelsState(Collection<Channel> channels) {
        ArrayList<Integer> channelsNumbers = getChannelsNumbers(ITEMS_NUMBERS);
        for (Channel channel : channels) {
            if (channelsNumbers.contains(channel.getNumber())) {
                updateChannelState(channel);
            }
        }
    }

    /**
     * The first number is kept without looking up its channel. Each later number needs a channel
     * in the collection whose value is not -10000. Null or empty input gives an empty list.
     */
    private ArrayList<Integer> getNumbersOfVisibleChannels(Collection<Channel> channels, ArrayList<Integer> channelsNumbers) {
        if (channelsNumbers == null || channelsNumbers.size() == 0) return new ArrayList<>();

        ArrayList<Integer> visibleNumbers = new ArrayList<>();
        visibleNumbers.add(channelsNumbers.get(0));
        for (int i = 1; i < channelsNumbers.size(); i++) {
            Integer channelsNumber = channelsNumbers.get(i);
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelsNumber);
            if (isVisibleChannelSensor(channel)) {
                visibleNumbers.add(channelsNumber);
            }
        }
        return visibleNumbers;
    }

    /**
     * The value -10000 is the same marker the item views treat as "do not show".
     */
    private boolean isVisibleChannelSensor(Channel channel) {
        return channel != null && ChannelsHelper.getChannelValueAsInteger(channel) != -10000;
    }

    /**
     * Drops the last element, the comfort parameter number. Example: [7, 3, 4, 12] becomes [7, 3,
     * 4]. For an empty list the bound is -1, so the result is empty.
     */
    private ArrayList<Integer> getChannelsNumbers(ArrayList<Integer> itemsNumbers) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        for (int i = 0; i < itemsNumbers.size() - 1; i++) {
            channelsNumbers.add(itemsNumbers.get(i));
        }
        return channelsNumbers;
    }

    /**
     * Passes active=true; disabling goes through disableChannels instead.
     */
    private void updateChannelState(Channel channel) {
        final int value = ChannelsHelper.getChannelValueAsInteger(channel);
        mItemsAdapter.updateChannelState(channel.getNumber(), true, value);
    }

    /**
     * Of all parameters, only the comfort one is shown here.
     */
    @Override
    public void updateParamsState(Collection<ControllersParameter> params) {
        updateComfort(params);
    }

    /**
     * Does nothing; no item in this view shows controller time.
     */
    @Override
    public void updateTime(long controllerTime) {

    }

    /**
     * An absent comfort parameter leaves the item unchanged. Manual is the opposite of auto
     * handling, and the adapter replaces the value with -10000, which hides it, unless handling is
     * manual.
     */
    private void updateComfort(Collection<ControllersParameter> params) {
        final ControllersParameter comfort =
                ControllersParametersHelper.getParamByNumber(mNumberParamComfort, params);
        if (comfort == null) return;
        final int value = comfort.getValue();

        final boolean isAuto = ControllersParametersHelper.isAutoHandling(params);
        final boolean isManual = !isAuto;

        mItemsAdapter.updateComfort(
                true,
                value,
                isManual
        );
    }

    /**
     * Keeps its own copy of the item numbers and a registry of view holders, so updates can reach
     * a bound item by position and redraw it directly. Both collections are guarded by
     * synchronizing on themselves.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        private static final int NUMBER_UNDEFINED = -1;

        private final ArrayList<Integer> ITEMS = new ArrayList<>();
        /**
         * Insertion-ordered, so getViewHolderByPosition returns the earliest registered holder for
         * a position. onBindViewHolder keeps at most one holder per bound position.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        ItemsAdapter(ArrayList<Integer> items) {
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(items);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final Context context = parent.getContext();

            final LayoutInflater inflater = LayoutInflater.from(context);
            final View layoutView = inflater.inflate(R.layout.item_channels_group_sensors,
                    parent /* root */, false/* attachToRoot */);
            // Registered at creation so updates can find it. Until it is bound, its itemPosition
            // is the int default 0.
            final ItemViewHolder viewHolder = new ItemViewHolder(layoutView);
            synchronized (ITEM_VIEW_HOLDERS) {
                ITEM_VIEW_HOLDERS.add(viewHolder);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
            // The order matters. Other holders still claiming this position are removed first,
            // then this holder is registered, and only then is its position updated. After this, a
            // lookup by position can return only this holder, and initViews relies on that when it
            // updates through the adapter.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, viewHolder);
            synchronized (ITEM_VIEW_HOLDERS) {
                if (!ITEM_VIEW_HOLDERS.contains(viewHolder)) ITEM_VIEW_HOLDERS.add(viewHolder);
            }
            viewHolder.updatePositionAndSetItemDataByPosition(position);
        }

        /**
         * A recycled holder keeps its previous itemPosition until it is rebound. Without this
         * removal, two registered holders could claim one position, and updates could go to a view
         * no longer showing that item. The holder being bound is excluded by equality.
         */
        private void removeExistViewHoldersWithThisPositionExceptThisOne(
                int position, ItemViewHolder viewHolderException) {

            Set<ItemViewHolder> holdersForRemove = new HashSet<>();
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder itemViewHolder : ITEM_VIEW_HOLDERS) {
                    if (itemViewHolder.itemPosition == position
                            && !itemViewHolder.equals(viewHolderException)) {
                        holdersForRemove.add(itemViewHolder);
                    }
                }
                ITEM_VIEW_HOLDERS.removeAll(holdersForRemove);
            }
        }

        @Override
        public int getItemCount() {
            final int itemCount;
            synchronized (ITEMS) {
                itemCount = ITEMS.size();
            }
            return itemCount;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            final View itemView;

            final TextView tvItemName;
            final TextView tvItemValue;

            final ImageView ivItemValue;
            final TextView tvItemCountDownValue; // "task timer" feature //

            // volatile for "find by position" //
            volatile int itemPosition;

            ItemViewHolder(View itemView) {
                super(itemView);

                tvItemName = (TextView) itemView.findViewById(
                        R.id.channels_group_sensor_channel_name);
                tvItemValue = (TextView) itemView.findViewById(
                        R.id.channels_group_sensor_channel_value);

                ivItemValue = (ImageView) itemView.findViewById(
                        R.id.iv_channels_group_sensor_channel_value);
                tvItemCountDownValue = (TextView) itemView.findViewById(
                        R.id.iv_channels_group_sensor_channel_text_value); // "task timer" feature //

                this.itemView = itemView;
            }

            /**
             * Picks the drawing routine from position alone: 0 is the discrete channel, the last
             * is comfort, and the rest are sensors. With only two items, position 1 is comfort.
             */
            void updateItemState(boolean controllerIsActive, int value) {
                if (itemPosition == 0) {
                    updateChannelState_DiscreteChannel(controllerIsActive, value);
                } else if (itemPosition == ItemsAdapter.this.getPositionComfort()) {
                    updateItemState_Comfort(controllerIsActive, value);
                } else {
                    updateItemState_SensorChannel(controllerIsActive, value);
                }
            }

            private void updateItemState_Comfort(boolean controllerIsActive, int value) {
                ivItemValue.setVisibility(View.GONE);

                // Both -10000 and VALUE_UNDEFINED hide the name and the value. The icon is hidden
                // in every case for this item.
                final boolean needShow =
                        value != -10000
                                &&
                                value != ChannelsHelper.VALUE_UNDEFINED;

                if (!needShow) {
                    tvItemName.setVisibility(View.GONE);
                    tvItemValue.setVisibility(View.GONE);
                    return;
                }

                tvItemName.setVisibility(View.VISIBLE);
                tvItemValue.setVisibility(View.VISIBLE);
                final int color = getTextColor(controllerIsActive);
                tvItemValue.setTextColor(color);
                String valueStr = mapComfortValue(controllerIsActive, value);
                tvItemValue.setText(valueStr);
            }

            /**
             * Same hide rule as the comfort item. The text comes from mapChannelValue, which
             * converts by the item's sensor index and appends its unit.
             */
            private void updateItemState_SensorChannel(boolean controllerIsActive, int value) {
                ivItemValue.setVisibility(View.GONE);

                final boolean needShow =
                        value != -10000
                                &&
                                value != ChannelsHelper.VALUE_UNDEFINED;

                if (!needShow) {
                    tvItemName.setVisibility(View.GONE);
                    tvItemValue.setVisibility(View.GONE);
                    return;
                }

                tvItemName.setVisibility(View.VISIBLE);
                tvItemValue.setVisibility(View.VISIBLE);

                final int color = getTextColor(controllerIsActive);
                tvItemValue.setTextColor(color);
                String valueStr = mapChannelValue(controllerIsActive, value);
                tvItemValue.setText(valueStr);
            }

            /**
             * An inactive controller hides every view of this item. An active one shows the name
             * and icon, and hides the text value in favour of the icon.
             */
            private void updateChannelState_DiscreteChannel(boolean controllerIsActive, int value) {
                if (!controllerIsActive) {
                    tvItemName.setVisibility(View.GONE);
                    tvItemValue.setVisibility(View.GONE);
                    ivItemValue.setVisibility(View.GONE);
                    tvItemCountDownValue.setVisibility(View.GONE); // "task timer" feature //
                    return;
                }
                tvItemName.setVisibility(View.VISIBLE);
                tvItemValue.setVisibility(View.GONE);
                ivItemValue.setVisibility(View.VISIBLE);
                updateChannelState_DiscreteChannel_Image(controllerIsActive, value);
                updateChannelState_DiscreteChannel_TextView(controllerIsActive, value); // "task timer" feature //
            }

            private void updateChannelState_DiscreteChannel_Image(boolean controllerIsActive, int value) {
                final Drawable drawableCheck = getValueDrawable(controllerIsActive, value);
                ivItemValue.setImageDrawable(drawableCheck);
            }

            /**
             * The countdown text appears only if all hold: the controller is active and found, its
             * firmware supports countdown timers, and the value is a countdown-timer value.
             * Otherwise it is hidden.
             */
            private void updateChannelState_DiscreteChannel_TextView(boolean controllerIsActive, int value) {

                final Controller controller =
                        ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                if (!controllerIsActive
                        || controller == null
                        || !FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion())
                        || !ChannelsHelper.isChannelValueCountdownTimer(value)) {
                    tvItemCountDownValue.setVisibility(View.GONE);
                    return;
                }

                tvItemCountDownValue.setVisibility(View.VISIBLE);
                String countDown = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value);
                tvItemCountDownValue.setText(countDown);
            }

            /**
             * An inactive controller always gets the disabled icon. Otherwise a value of 0 gives
             * the inactive icon and any other value, negative included, gives the active one.
             */
            private Drawable getValueDrawable(boolean controllerIsActive, int value) {
                Drawable drawable;
                if (!controllerIsActive) {
                    drawable = mDrDisable;
                } else {
                    drawable = value == 0 ? mDrInactive : mDrActive;
                }
                return drawable;
            }

            /**
             * An active controller gets mTextColorInactive; otherwise mTextColorDisable.
             */
            private int getTextColor(boolean controllerIsActive) {
                return controllerIsActive ? mTextColorInactive : mTextColorDisable;
            }

            /**
             * Returns the undefined-value string when the controller is inactive. Falls back to
             * the raw number when the controller or this item's sensor index is unknown. Otherwise
             * it converts the value by mode and sensor index and appends the unit for that index.
             */
            private String mapChannelValue(boolean controllerIsActive, int value) {
                if (!controllerIsActive
                        || value == ChannelsHelper.VALUE_UNDEFINED) {
                    return AppCore.getContext().getString(R.string.in_channel_value_undefined);
                }

                final Controller controller =
                        ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return String.valueOf(value);

                final int channelIndex = getChannelIndex();
                if (channelIndex == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) return String.valueOf(value);

                final int valueOfModeParam = ControllersParametersHelper.getValueOfModeParam(controller);
                String valueStr = String.valueOf(ModeSensorHelper.convertValueForUi(valueOfModeParam, channelIndex, value));
                valueStr += ModeSensorHelper.getMeaByChannelIndex(
                        (byte) channelIndex,
                        ControllersParametersHelper.getModeByte(valueOfModeParam));
                return valueStr;
            }

            /**
             * Same fallbacks as mapChannelValue, but no sensor index is needed: conversion and
             * unit depend only on the mode parameter.
             */
            private String mapComfortValue(boolean controllerIsActive, int value) {
                if (!controllerIsActive
                        || value == ChannelsHelper.VALUE_UNDEFINED) {
                    return AppCore.getContext().getString(R.string.in_channel_value_undefined);
                }

                final Controller controller =
                        ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return String.valueOf(value);

                final int valueOfModeParam = ControllersParametersHelper.getValueOfModeParam(controller);
                String valueStr = String.valueOf(
                        ModeSensorHelper.convertValueComfortForUi(valueOfModeParam, value));
                valueStr += ModeSensorHelper.getMeaComfort(ControllersParametersHelper.getModeByte(valueOfModeParam));
                return valueStr;
            }

            /**
             * The discrete and comfort items are not keys of the filtered map, unless their
             * numbers also appear as sensor channels, so for them this returns
             * CHANNEL_NUMBER_UNDEFINED.
             */
            private int getChannelIndex() {
                int channelNumber = getChannelNumber();

                Integer channelIndex = mSensorsIndexesByChannelsNumbers.get(channelNumber);

                return channelIndex == null ? ChannelsHelper.CHANNEL_NUMBER_UNDEFINED : channelIndex;
            }

            /**
             * Throws IndexOutOfBoundsException if itemPosition is outside ITEMS. During binding,
             * the caller catches and logs this.
             */
            private int getChannelNumber() {
                synchronized (ITEMS) {
                    return ITEMS.get(itemPosition);
                }
            }

            /**
             * The position is stored first because every lookup below reads itemPosition. Any
             * exception while filling views is logged instead of propagating out of
             * onBindViewHolder.
             */
            void updatePositionAndSetItemDataByPosition(int position) {
                this.itemPosition = position;
                try {
                    initViews();
                } catch (Exception ex) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + ex);
                }
            }

            /**
             * Fills the item's name and its current value.
             */
            private void initViews() {

                // A missing controller returns before anything is set, so a recycled holder keeps
                // the content from its previous item.
                final Controller controller =
                        ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;

                initChannelName();

                final ArrayList<Integer> channelsNumbers;
                synchronized (ITEMS) {
                    channelsNumbers = getChannelsNumbers(ITEMS);
                }

                // The comfort position is checked first. Every other position's number lies among
                // the channel numbers, since those are all items except the last.
                if (itemPosition == ItemsAdapter.this.getPositionComfort()) {
                    initComfort(controller);
                } else if (channelsNumbers.contains(getChannelNumber())) {
                    initChannelValue(controller);
                }
            }

            private void initChannelName() {
                if (itemPosition == 0) {
                    initChannelName_DiscreteChannel();
                } else if (itemPosition == ItemsAdapter.this.getPositionComfort()) {
                    initChannelName_Comfort();
                } else {
                    initChannelName_SensorChannel();
                }
            }

            /**
             * If the controller or channel is missing, the name is left unchanged.
             */
            private void initChannelName_DiscreteChannel() {
                final Controller controller =
                        ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;
                final Channel channel = controller.getChannel(mNumberOfDiscreteChannel);
                if (channel == null) return;
                tvItemName.setText(channel.getName());
            }

            private void initChannelName_Comfort() {
                final Controller controller =
                        ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;

                // Falls back to a string resource when the controller has no such parameter.
                ControllersParameter param = controller.getParam(mNumberParamComfort);
                String comfortTitle = param == null
                        ? AppCore.getContext().getString(R.string.param_title_comfort_level)
                        : param.getTitle();
                tvItemName.setText(comfortTitle);
            }

            /**
             * The name comes from the sensor index and the mode's sensor type, not from the
             * channel's own name. If the index is unknown, the name is left unchanged.
             */
            private void initChannelName_SensorChannel() {
                final Controller controller =
                        ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;

                int channelIndex = getChannelIndex();
                if (channelIndex == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) return;

                final int valueOfModeParam = ControllersParametersHelper.getValueOfModeParam(controller);
                final String channelName = ModeSensorHelper.getDefaultChannelName(
                        (byte) channelIndex, ModeSensorHelper.getSensorTypeByValueOfModeParam(valueOfModeParam));
                tvItemName.setText(channelName);
            }

            private void initChannelValue(final Controller controller) {
                if (itemPosition == 0) {
                    initChannelValue_DiscreteChannel(controller);
                } else {
                    initChannelValue_SensorChannel(controller);
                }
            }

            /**
             * The visibilities set here are for the active case; the following update can hide
             * them again when the controller is inactive. The update goes through the adapter's
             * position lookup, which finds this holder because binding registered it.
             */
            private void initChannelValue_DiscreteChannel(final Controller controller) {

                ivItemValue.setVisibility(View.VISIBLE);
                tvItemValue.setVisibility(View.GONE);

                final Channel channel = controller.getChannel(mNumberOfDiscreteChannel);

                final int channelValue =
                        channel == null
                                ? ChannelsHelper.VALUE_UNDEFINED
                                : ChannelsHelper.getChannelValueAsInteger(channel);

                final boolean controllerIsActive = ControllersManager.getInstance()
                        .isControllerActive(mControllerIdentifier);

                // If the channel is missing, this constant is not found among ITEMS (unless ITEMS
                // holds it), so the update is logged and skipped.
                final int channelNumber =
                        channel == null
                                ? ChannelsHelper.CHANNEL_NUMBER_UNDEFINED
                                : channel.getNumber();

                updateChannelState(channelNumber, controllerIsActive, channelValue);
            }

            /**
             * A missing channel gives VALUE_UNDEFINED, which the sensor view hides.
             */
            private void initChannelValue_SensorChannel(final Controller controller) {

                final int channelNumber = getChannelNumber();

                final Channel channel = controller.getChannel(channelNumber);
                final int channelValue =
                        channel == null
                                ? ChannelsHelper.VALUE_UNDEFINED
                                : ChannelsHelper.getChannelValueAsInteger(channel);

                final boolean controllerIsActive = ControllersManager.getInstance()
                        .isControllerActive(mControllerIdentifier);

                updateChannelState(channelNumber, controllerIsActive, channelValue);
            }

            /**
             * Updates this holder directly rather than through the adapter lookup used for
             * channels.
             */
            private void initComfort(final Controller controller) {
                ControllersParameter param = controller.getParam(mNumberParamComfort);
                final int comfortValue = param == null ? ChannelsHelper.VALUE_UNDEFINED : param.getValue();

                final boolean controllerIsActive = ControllersManager.getInstance()
                        .isControllerActive(mControllerIdentifier);
                final boolean modeAuto = ControllersParametersHelper.isAutoHandling(controller.getParameters());
                // in auto mode the comfort value is hidden
                final int valueToShow = modeAuto ? -10000 : comfortValue;

                updateItemState_Comfort(controllerIsActive, valueToShow);
            }
        }

        /**
         * Every channel item is drawn with the controller inactive and value 0. The discrete item
         * is hidden entirely. A sensor item, provided 0 is not VALUE_UNDEFINED, shows the
         * undefined-value string in the disabled colour.
         */
        void disableChannels() {
            final ArrayList<Integer> channelsNumbers;
            synchronized (ITEMS) {
                channelsNumbers = getChannelsNumbers(ITEMS);
            }
            for (Integer number : channelsNumbers) {
                updateChannelState(number, false/* active */, 0/* value */);
            }

            // Passing isManual=false makes updateComfort substitute -10000, so the comfort item is
            // hidden.
            updateComfort(false, 0, false);
        }

        /**
         * If the channel number is not among the items, the call is logged and ignored. If no
         * holder is registered for that position, for example because it was never bound, nothing
         * is drawn.
         */
        void updateChannelState(int channelNumber, boolean controllerIsActive, int channelValue) {

            final int position = getItemPosition(channelNumber);
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + position + ", channelNumber = " + channelNumber);
                return;
            }

            ItemViewHolder itemViewHolder = getViewHolderByPosition(position);
            if (itemViewHolder != null) {
                itemViewHolder.updateItemState(controllerIsActive, channelValue);
            }
        }

        void updateComfort(boolean controllerIsActive, int value, boolean isManual) {

            final int position = getPositionComfort();
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateComfort() RETURN, position = " + position);
                return;
            }

            if (!isManual) value = -10000; // hides the comfort value outside manual mode
            ItemViewHolder itemViewHolder = getViewHolderByPosition(position);
            if (itemViewHolder != null) {
                itemViewHolder.updateItemState(controllerIsActive, value);
            }
        }

        /**
         * Returns the first holder in registration order whose position matches, or null.
         */
        private ItemViewHolder getViewHolderByPosition(int position) {
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder itemViewHolder : ITEM_VIEW_HOLDERS) {
                    if (itemViewHolder.itemPosition == position) {
                        return itemViewHolder;
                    }
                }
            }
            return null;
        }

        /**
         * Compares the boxed item with the int argument by equals, which autoboxes it. A number
         * listed twice resolves to its first index. Returns -1 when the number is absent.
         */
        private int getItemPosition(int channelNumber) {
            synchronized (ITEMS) {
                for (int i = 0; i < ITEMS.size(); i++) {
                    if (ITEMS.get(i).equals(channelNumber)) return i;
                }
            }
            return -1;
        }

        /**
         * The comfort item is always the last one. An empty list gives -1, which updateComfort
         * logs and skips.
         */
        private int getPositionComfort() {
            synchronized (ITEMS) {
                return ITEMS.size() - 1;
            }
        }
    }
}
