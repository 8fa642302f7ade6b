/*
 * Shows one controller's boiler state as a grid of items: a discrete relay channel, one or two
 * temperature channels, a comfort-level parameter and a preheating channel. The two-argument
 * constructor fixes the item list once, dropping channel 3 when the controller lacks it or its
 * value reads -10000, sizes the grid from that list and hands the list to an inner adapter. The
 * adapter keeps every holder it creates or binds, each tagged with its bound position, so channel,
 * parameter and disable updates from the outer view can find the holder for a position and redraw
 * it in place. Each holder picks its drawing rules by position: 0 is the discrete channel, the
 * last two are comfort and preheating, and the rest are sensor channels. Controller data is
 * fetched again from the ControllersManager singleton on each bind and on most updates.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class ControllersListChannelsGroupViewBolier100_1m extends ControllersListChannelsGroupViewBase {
    private static final String TAG = "1m_c" + ControllersListChannelsGroupViewBolier100_1m.class.getSimpleName();
    /**
     * Prefix for every line this view writes to MivoLinLogWriter, so adapter lookups that find no
     * position can be traced back here.
     */
    private static final String TAG_LOG = "c" + ControllersListChannelsGroupViewBolier100_1m.class.getSimpleName() + " ";
    //
    private final ArrayList<Integer> ITEMS_NUMBERS = new ArrayList<>();
    //
    private static final int GRID_COLUMNS_MAX = 5;
    //
    private ItemsAdapter mItemsAdapter;
    //
    private Drawable mDrActive;
    /**
     * Relay drawables chosen by getValueDrawable: the disable one when the controller is inactive,
     * the inactive one for value 0, the active one for any other value.
     */
    private Drawable mDrInactive;
    private Drawable mDrDisable;
    //
    private int mTextColorActive;
    /**
     * Colours loaded once by initColors; the accent colour is used only when a coolant reading
     * reaches the requested temperature, and the preheating colour only through
     * getTextColor_Preheating.
     */
    private int mTextColorInactive;
    private int mTextColorActivePrehetaing;
    private int mTextColorDisable;
    //
    private int mNumberParamComfort;
    /**
     * Set in the two-argument constructor to 3, 4 and 0; besides naming the comfort parameter and
     * the preheating and discrete channels, these numbers are appended to the item list, so they
     * double as item contents.
     */
    private int mNumberChannelPreheating;
    private int mNumberOfDiscreteChannel;
    //
    private ControllerIdentifier mControllerIdentifier;
    //
    private int INDEX_OUT_CHANNEL = 0,
            INDEX_OUT_TEMPERATURE = 1,
            INDEX_INNER_TEMPERATURE = 2,
            INDEX_COMFORT = 3,
            INDEX_PREHEATING = 4;
    /**
     * Filtered copy of the sensor map used by getChannelIndex to decide which items are
     * temperatures: channel 2 maps to INDEX_OUT_TEMPERATURE (1) and, when kept, channel 3 to
     * INDEX_INNER_TEMPERATURE (2); numbers 0 and 4 have no entry.
     */
    private LinkedHashMap<Integer,Integer> mSensorsIndexesByChannelsNumbers;

    /**
     * Leaves the item list empty and sets no layout manager, adapter, colours or drawables; only
     * the two-argument constructor prepares the view for updates.
     */
    @SuppressWarnings("unused")
    public ControllersListChannelsGroupViewBolier100_1m(@NonNull Context context) {
        super(context);
    }

    public ControllersListChannelsGroupViewBolier100_1m(@NonNull Context context, @NonNull ControllerIdentifier controllerIdentifier) {
        super(context);

        //init layout manager, depending on incoming data
        LinkedHashMap<Integer,Integer> testChannelsIndexesByChannelsNumbers = new LinkedHashMap<>();
        // Candidate sensor channels in display order; channel 2 comes first and is therefore kept
        // without a value check by getNumbersOfVisibleChannels.
        testChannelsIndexesByChannelsNumbers.put(2, INDEX_OUT_TEMPERATURE);
        testChannelsIndexesByChannelsNumbers.put(3, INDEX_INNER_TEMPERATURE);

        // Returns the same map when the controller is not found, so both sensors stay; otherwise
        // channel 3 stays only if the controller has it and its value is not -10000.
        testChannelsIndexesByChannelsNumbers = leftChannelsWithNormalValues(controllerIdentifier, testChannelsIndexesByChannelsNumbers);

        // Columns are the sensor count plus the discrete, comfort and preheating items: two
        // sensors give 5 columns, one sensor gives 4, both within GRID_COLUMNS_MAX.
        RecyclerView.LayoutManager rvLayoutManager = createRvLayoutManager_Grid(testChannelsIndexesByChannelsNumbers.keySet().size() + 1 + 1 + 1);//+discrete +comfort +preheating
        setLayoutManager(rvLayoutManager);

        //comfort level
        mNumberParamComfort = 3;
        // Comfort is looked up as a parameter number, preheating as a channel number.
        mNumberChannelPreheating = 4;
        //
        mNumberOfDiscreteChannel = 0;
        //
        ITEMS_NUMBERS.add(mNumberOfDiscreteChannel);
        // Discrete channel first, then the kept sensors in map order.
        ITEMS_NUMBERS.addAll(testChannelsIndexesByChannelsNumbers.keySet());
        //в самом конце
        ITEMS_NUMBERS.add(mNumberParamComfort);
        // The adapter finds comfort and preheating only by position (size - 2 and size - 1), so
        // these must stay the last two entries; the list ends up as [0, 2, 3, 3, 4] with channel 3
        // kept or [0, 2, 3, 4] without it.
        ITEMS_NUMBERS.add(mNumberChannelPreheating);
        //
        mControllerIdentifier = controllerIdentifier;
        //
        mSensorsIndexesByChannelsNumbers = new LinkedHashMap<>(testChannelsIndexesByChannelsNumbers);
        //
        initObjects();
        // Colours and drawables are loaded before the adapter exists because binding draws with
        // them; the adapter copies ITEMS_NUMBERS, so the list must be complete by this call.
        initAdapter();
    }

    /**
     * Keeps the input order: the result holds, in the order of the visible-number list, each kept
     * channel number with its index from the input map; when no controller is found the input map
     * itself is returned unfiltered.
     */
    private LinkedHashMap<Integer,Integer> leftChannelsWithNormalValues(ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, Integer> channelsIndexesByNumbers) {
        LinkedHashMap<Integer,Integer> result = channelsIndexesByNumbers;
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller != null) {
            Collection<Channel> channels = controller.getChannels();
            //
            ArrayList<Integer> channelsNumbers = new ArrayList<>(channelsIndexesByNumbers.keySet());
            ArrayList<Integer> numbersOfVisibleChannels = getNumbersOfVisibleChannels(channels, channelsNumbers);
            //
            //remake in new map
            result = new LinkedHashMap<>();
            for (Integer channelNumber : numbersOfVisibleChannels) {
                Integer channelIndex = channelsIndexesByNumbers.get(channelNumber);
                if (channelIndex != null) {
                    result.put(channelNumber, channelIndex);
                }
            }
        }
        return result;
    }

    /**
     * A count above 5 or equal to 0 gives 5 columns, any other count gives itself; from the
     * constructor the count is always 4 or 5.
     */
    private RecyclerView.LayoutManager createRvLayoutManager_Grid(int channelsAmount) {
        //если больше чем нужно, ставим макс
        int columnsAmountForUi = (channelsAmount > GRID_COLUMNS_MAX || channelsAmount == 0) ? GRID_COLUMNS_MAX : channelsAmount;
        return new GridLayoutManager(AppCore.getContext(), columnsAmountForUi);
    }

    private void initObjects() {
        initColors();
        initDrawables();
    }

    private void initColors() {
        mTextColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        mTextColorActivePrehetaing = ContextCompat.getColor(AppCore.getContext(), R.color.color_boiler_preheating_light);
    }

    private void initDrawables() {
        mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
    }

    private void initAdapter() {
        mItemsAdapter = new ItemsAdapter(ITEMS_NUMBERS);
        setAdapter(mItemsAdapter);
    }

    /**
     * Shows every item as belonging to an inactive controller: channel items get value 0 with
     * controllerIsActive false, comfort and preheating are hidden.
     */
    @Override
    public void disableAllItems() {
        mItemsAdapter.disableChannels();
    }

    //region update state
    @Override
    public void updateTime(long unixTime) {
    }

    /**
     * The filter is every item number but the last, so preheating channel 4 is never refreshed
     * here; it also holds comfort number 3, which lets channel 3 through even when it was dropped,
     * and the adapter then logs and skips it because getItemPosition finds no position.
     */
    @Override
    public void updateChannelsState(@NonNull Collection<Channel> channels) {
        ArrayList<Integer> channelsToUpdateNumbers = getChannelsNumbers(ITEMS_NUMBERS);
        //
        for (Channel channel : channels) {
            if (channelsToUpdateNumbers.contains(channel.getNumber())) {
                updateChannelState(channel);
            }
        }
    }

    /**
     * The first number is kept unchecked; every later one needs a channel in the collection whose
     * value passes isVisibleChannelSensor. Example: numbers [2, 3] with channel 3 reading -10000
     * give [2]; null or empty input gives an empty list.
     */
    private ArrayList<Integer> getNumbersOfVisibleChannels(@NonNull Collection<Channel> channels, ArrayList<Integer> channelsNumbers) {
        ArrayList<Integer> result;
        if (channelsNumbers == null || channelsNumbers.size() == 0) {
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>();
            //первый всегда оставляем
            result.add(channelsNumbers.get(0));
            //
            for (int iCh = 1; iCh < channelsNumbers.size(); iCh++) {
                Integer iChannelNumber = channelsNumbers.get(iCh);
                Channel iChannel = ChannelsHelper.getChannelByNumb(channels, iChannelNumber);
                if (isVisibleChannelSensor(iChannel)) {
                    result.add(iChannelNumber);
                }
            }
        }
        return result;
    }

    /**
     * -10000 is the value this view treats as a hidden reading; a missing channel counts as hidden
     * too.
     */
    private boolean isVisibleChannelSensor(Channel channel) {
        return (channel != null) && (ChannelsHelper.getChannelValueAsInteger(channel) != -10000);
    }

    /**
     * Copy without the last entry: [0, 2, 3, 3, 4] gives [0, 2, 3, 3]; an empty or single-entry
     * list gives an empty result because the loop bound is size - 1.
     */
    private ArrayList<Integer> getChannelsNumbers(ArrayList<Integer> itemsNumbers) {
        ArrayList<Integer> result = new ArrayList<>();
        for (int iCh = 0; iCh < itemsNumbers.size() - 1; iCh++) {
            result.add(itemsNumbers.get(iCh));
        }
        return result;
    }

    /**
     * Passes controllerIsActive true: a channel update is taken to mean the controller is live.
     */
    private void updateChannelState(Channel channel) {
        int valueInt = ChannelsHelper.getChannelValueAsInteger(channel);
        mItemsAdapter.updateChannelState(channel.getNumber(), true, valueInt);
    }

    /**
     * Comfort first, then the coolant colour, then preheating; preheating needs the controller's
     * channels and is skipped when the controller is no longer found.
     */
    @Override
    public void updateParamsState(@NonNull Collection<ControllersParameter> parameters) {
        updateComfort(parameters);
        updateTextColorCoolant(parameters);
        //
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller != null) {
            updatePreheating(parameters, controller.getChannels());
        }
    }

    /**
     * Under automatic handling isUseValue is false, and the adapter then sends -10000 so the
     * comfort item hides; a missing parameter 3 leaves the item untouched.
     */
    private void updateComfort(@NonNull Collection<ControllersParameter> parameters) {
        //поиск параметра режим комфорта
        ControllersParameter paramComfort = ControllersParametersHelper.getParamByNumber(mNumberParamComfort, parameters);
        if (paramComfort == null) {
            return;
        }
        //
        boolean isUseValue = !ControllersParametersHelper.isAutoHandling(parameters);
        mItemsAdapter.updateComfort(true, paramComfort.getValue(), isUseValue);
    }

    /**
     * Preheating shows only while channel 4 differs from the comfort value: channel 60 with
     * comfort 55 shows 60, channel 55 with comfort 55 hides the item. A missing channel or
     * parameter leaves the item untouched.
     */
    private void updatePreheating(@NonNull Collection<ControllersParameter> parameters, @NonNull Collection<Channel> channels) {
        //поиск канала предварительный подъем
        Channel channelPreheating = ChannelsHelper.getChannelByNumb(channels, mNumberChannelPreheating);
        if (channelPreheating == null) {
            return;
        }
        //
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channelPreheating);
        //
        ControllersParameter paramComfort = ControllersParametersHelper.getParamByNumber(mNumberParamComfort, parameters);
        if (paramComfort == null) {
            return;
        }
        boolean isHeatingNow = channelValue != paramComfort.getValue();
        //
        int value = ChannelsHelper.getChannelValueAsInteger(channelPreheating);
        mItemsAdapter.updatePreheating(true, value, isHeatingNow);
    }

    /**
     * Parameter 3 only gates the call; the colour itself is decided by parameter 6 inside
     * getTextColor_Coolant.
     */
    private void updateTextColorCoolant(Collection<ControllersParameter> parameters) {
        ControllersParameter paramComfort = ControllersParametersHelper.getParamByNumber(mNumberParamComfort, parameters);
        if (paramComfort == null) {
            return;
        }
        //
        mItemsAdapter.updateTextColorCoolant(true, parameters);
    }
    //endregion


    //region rv items adapter
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {
        static final private int NUMBER_UNDEFINED = -1;
        //
        private final ArrayList<Integer> ITEMS = new ArrayList<>();
        //
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
        //
        ItemsAdapter(ArrayList<Integer> channelsNumbers) {
            // Copied once; nothing in the adapter changes ITEMS afterwards, so every position
            // keeps its meaning for the view's life.
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(channelsNumbers);
            }
        }

        /**
         * Holders are registered at once, with itemPosition still at the int default 0 until their
         * first bind.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_group_sensors, parent, false);
            ItemViewHolder result = new ItemViewHolder(itemView);
            //
            synchronized (ITEM_VIEW_HOLDERS) {
                ITEM_VIEW_HOLDERS.add(result);
            }
            return result;
        }

        /**
         * Dropping other holders at this position first makes getViewHolderByPosition resolve the
         * position to this holder, the one just bound.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            //удаляем из списка предыдущие экземпляры, с такой же позицией
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);
            //
            synchronized (ITEM_VIEW_HOLDERS) {
                // A holder may have been dropped earlier when another holder was bound to its old
                // position, so it is added back here.
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }
            //
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        /**
         * Removal is collected into a separate set and done after the loop, since removing while
         * iterating the set would break the iteration.
         */
        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder exceptThisHolder) {
            Set<ItemViewHolder> removeCandidates = new HashSet<>();
            //
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder iExistViewHolder : ITEM_VIEW_HOLDERS) {
                    if (iExistViewHolder.itemPosition == position) {
                        if (!iExistViewHolder.equals(exceptThisHolder)) {
                            removeCandidates.add(iExistViewHolder);
                        }
                    }
                }
                ITEM_VIEW_HOLDERS.removeAll(removeCandidates);
            }
        }

        @Override
        public int getItemCount() {
            int itemsCount;
            synchronized (ITEMS) {
                itemsCount = ITEMS.size();
            }
            return itemsCount;
        }

        /**
         * Channel items get value 0 with the controller inactive; comfort and preheating get
         * isUseValue false, which turns into -10000 and hides both.
         */
        void disableChannels() {
            //но не все, а только те что в листе всегда видны
            ArrayList<Integer> channelsNumbers;
            synchronized (ITEMS) {
                channelsNumbers = getChannelsNumbers(ITEMS);
            }
            for (Integer channelNumber : channelsNumbers) {
                updateChannelState(channelNumber, false, 0);
            }
            //
            updateComfort(false, 0, false);
            updatePreheating(false, 0, false);
        }

        /**
         * Resolves the channel number to a position, then to the holder registered there; when no
         * holder has that position the update is dropped, and the next bind reads fresh values in
         * initViews.
         */
        void updateChannelState(int channelNumber, boolean controllerIsActive, int value) {
            int position = getItemPosition(channelNumber);
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + position + ", channelNumber = " + channelNumber);
                return;
            }
            //
            ItemViewHolder holderForChannel = getViewHolderByPosition(position);
            //
            if (holderForChannel != null) {
                holderForChannel.updateItemState(controllerIsActive, value);
            }
        }

        /**
         * Comfort is found by position alone, so a negative result occurs only for a list shorter
         * than two items.
         */
        void updateComfort(boolean controllerIsActive, int value, boolean isUseValue) {
            //поиск параметра комфорт
            int position = getPositionComfort();
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateComfort() RETURN, position = " + position);
                return;
            }
            //
            int valueToUi = isUseValue ? value : -10000;
            //
            ItemViewHolder holderForComfort = getViewHolderByPosition(position);
            if (holderForComfort != null) {
                holderForComfort.updateItemState(controllerIsActive, valueToUi);
            }
        }

        /**
         * isUseValue false sends -10000, which updateItemState_Preheating treats as hide.
         */
        void updatePreheating(boolean controllerIsActive, int value, boolean isUseValue) {
            //поиск параметра предварительный подъем
            int position = getPositionPreheating();
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePreheating() RETURN, position = " + position);
                return;
            }
            //
            int valueToUi = isUseValue ? value : -10000;
            //
            ItemViewHolder holder = getViewHolderByPosition(position);
            if (holder != null) {
                holder.updateItemState(controllerIsActive, valueToUi);
            }
        }

        /**
         * Only the value text and colour change; visibility is left as the last state update set
         * it.
         */
        void updateTextColorCoolant(boolean controllerIsActive, @NonNull Collection<ControllersParameter> parameters) {
            // At -1, or if no holder is bound there, nothing changes.
            int position = getPositionCoolant();
            //
            ItemViewHolder coolantHolder = getViewHolderByPosition(position);
            if (coolantHolder != null) {
                coolantHolder.updateCoolantState(controllerIsActive, parameters);
            }
        }

        /**
         * First match in insertion order; onBindViewHolder keeps at most one bound holder per
         * position, and returns null when none matches.
         */
        private ItemViewHolder getViewHolderByPosition(int position) {
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder iItemViewHolder : ITEM_VIEW_HOLDERS) {
                    if (iItemViewHolder.itemPosition == position) {
                        return iItemViewHolder;
                    }
                }
            }
            return null;
        }

        //-1 if not found
        private int getItemPosition(int channelNumber) {
            // Returns the first match among the discrete and sensor items; the comfort and
            // preheating positions, always the last two, are not searched.
            synchronized (ITEMS) {
                // The bound stops before the last two entries: in [0, 2, 3, 3, 4] channel 3 is
                // found at position 2 and never at comfort position 3; in [0, 2, 3, 4] channel 3
                // gives -1.
                for (int iPosition = 0; iPosition < ITEMS.size() - 2; iPosition++) {
                    Integer iChannelNumber = ITEMS.get(iPosition);
                    if (iChannelNumber.equals(channelNumber)) {
                        return iPosition;
                    }
                }
            }
            return -1;
        }
        /**
         * Second to last: position 3 in a five-item list, 2 in a four-item list.
         */
        private int getPositionComfort() {
            synchronized (ITEMS) {
                return ITEMS.size() - 2;
            }
        }
        private int getPositionPreheating() {
            synchronized (ITEMS) {
                return ITEMS.size() - 1;
            }
        }

        private int getPositionCoolant() {
            // The coolant item is the one holding channel 3; -1 when that channel was filtered out.
            return getItemPosition(3);
        }

        /**
         * Inner class of the adapter, so unqualified calls such as updateChannelState and
         * getPositionComfort reach the adapter's methods and the outer view's fields and colours.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Written only by updatePositionAndSetItemDataByPosition; every lookup and all
             * per-position drawing rules read it.
             */
            volatile int itemPosition;
            //
            final TextView tvItemName;
            final TextView tvItemValue;
            final ImageView ivItemValue;
            //
            final TextView tvItemCountDownValue;
            //
            final View itemView;

            ItemViewHolder(View itemView) {
                super(itemView);
                //
                tvItemName = itemView.findViewById(R.id.channels_group_sensor_channel_name);
                //
                tvItemValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);
                //
                ivItemValue = itemView.findViewById(R.id.iv_channels_group_sensor_channel_value);
                tvItemCountDownValue = itemView.findViewById(R.id.iv_channels_group_sensor_channel_text_value);
                //
                this.itemView = itemView;
            }

            /**
             * Reads channel 3 straight from the controller rather than taking a value, so the
             * coolant item shows the controller's current reading whatever triggered the update.
             */
            void updateCoolantState(boolean controllerIsActive, @NonNull Collection<ControllersParameter> parameters) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }
                //
                Channel coolantChannel = controller.getChannel(3);
                if (coolantChannel == null) {
                    return;
                }
                //
                int value = ChannelsHelper.getChannelValueAsInteger(coolantChannel);
                int textColor = getTextColor_Coolant(controllerIsActive, value, parameters);
                tvItemValue.setTextColor(textColor);
                //
                String mappedValue = mapChannelValue(controllerIsActive, value);
                tvItemValue.setText(mappedValue);
            }

            /**
             * Position alone picks the rules; in a four-item list position 2 is comfort, so sensor
             * rules for channel 3 apply only at position 2 of a five-item list.
             */
            void updateItemState(boolean controllerIsActive, int value) {
                if (itemPosition == 0) {
                    updateChannelState_DiscreteChannel(controllerIsActive, value);
                } else if (itemPosition == getPositionComfort()) {
                    updateItemState_Comfort(controllerIsActive, value);
                } else if (itemPosition == getPositionPreheating()) {
                    updateItemState_Preheating(controllerIsActive, value);
                } else {
                    updateItemState_SensorChannel(controllerIsActive, value);
                }
            }

            /**
             * The image is always hidden; -10000 or VALUE_UNDEFINED hides name and value as well,
             * any other value is shown as a temperature.
             */
            private void updateItemState_Comfort(boolean controllerIsActive, int value) {
                //специфика отображения комфорта
                //int value - или предустановленная температура режима, или -10000 для скрытия элемента
                ivItemValue.setVisibility(View.GONE);
                if (value == -10000 || value == ChannelsHelper.VALUE_UNDEFINED) {
                    tvItemName.setVisibility(View.GONE);
                    tvItemValue.setVisibility(View.GONE);
                } else {
                    tvItemName.setVisibility(View.VISIBLE);
                    tvItemValue.setVisibility(View.VISIBLE);
                    //
                    int textColor = getTextColor(controllerIsActive);
                    tvItemValue.setTextColor(textColor);
                    //
                    String mappedValue = mapComfortValue(controllerIsActive, value);
                    tvItemValue.setText(mappedValue);
                }
            }

            /**
             * Uses mapComfortValue, so the preheating value is always formatted as a temperature
             * with its unit.
             */
            private void updateItemState_Preheating(boolean controllerIsActive, int value) {
                ivItemValue.setVisibility(View.GONE);
                if (value == -10000 || value == ChannelsHelper.VALUE_UNDEFINED) {
                    tvItemName.setVisibility(View.GONE);
                    tvItemValue.setVisibility(View.GONE);
                } else {
                    tvItemName.setVisibility(View.VISIBLE);
                    tvItemValue.setVisibility(View.VISIBLE);
                    //
                    int textColor = getTextColor_Preheating(controllerIsActive);
                    tvItemValue.setTextColor(textColor);
                    //
                    String mappedValue = mapComfortValue(controllerIsActive, value);
                    tvItemValue.setText(mappedValue);
                }
            }

            /**
             * Position 2, equal to INDEX_INNER_TEMPERATURE, takes the coolant colour rule;
             * position 1 takes the plain colour. Without a controller the parameters are an empty
             * list, and getTextColor_Coolant then returns the disable colour.
             */
            private void updateItemState_SensorChannel(boolean controllerIsActive, int value) {
                ivItemValue.setVisibility(View.GONE);
                if (value == -10000 || value == ChannelsHelper.VALUE_UNDEFINED) {
                    tvItemName.setVisibility(View.GONE);
                    tvItemValue.setVisibility(View.GONE);
                } else {
                    tvItemName.setVisibility(View.VISIBLE);
                    tvItemValue.setVisibility(View.VISIBLE);
                    //
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    Collection<ControllersParameter> parameters = (controller == null ? new ArrayList<ControllersParameter>() : controller.getParameters());
                    //
                    int textColor = itemPosition == ControllersListChannelsGroupViewBolier100_1m.this.INDEX_INNER_TEMPERATURE
                            ? getTextColor_Coolant(controllerIsActive, value, parameters)
                            : (itemPosition == getPositionPreheating() ? getTextColor_Preheating(controllerIsActive)
                            : getTextColor(controllerIsActive));
                    tvItemValue.setTextColor(textColor);
                    //
                    String mappedValue = mapChannelValue(controllerIsActive, value);
                    tvItemValue.setText(mappedValue);
                }
            }

            /**
             * An inactive controller hides the whole item; an active one shows the name and the
             * relay image, never the value text.
             */
            private void updateChannelState_DiscreteChannel(boolean controllerIsActive, int value) {
                if (!controllerIsActive) {
                    tvItemName.setVisibility(View.GONE);
                    tvItemValue.setVisibility(View.GONE);
                    ivItemValue.setVisibility(View.GONE);
                } else {
                    tvItemName.setVisibility(View.VISIBLE);
                    tvItemValue.setVisibility(View.GONE);
                    ivItemValue.setVisibility(View.VISIBLE);
                    //
                    updateChannelState_DiscreteChannel_Image(controllerIsActive, value);
                    updateChannelState_DiscreteChannel_TextView(controllerIsActive, value);
                }
            }

            private void updateChannelState_DiscreteChannel_Image(boolean controllerIsActive, int value) {
                Drawable drawable = getValueDrawable(controllerIsActive, value);
                ivItemValue.setImageDrawable(drawable);
            }

            /**
             * The countdown shows only when the controller is active and found, its firmware
             * supports countdown timers and the value is a countdown encoding; in every other case
             * it is hidden.
             */
            private void updateChannelState_DiscreteChannel_TextView(boolean controllerIsActive, int value) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controllerIsActive && controller != null && FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion())
                        && ChannelsHelper.isChannelValueCountdownTimer(value)) {
                    tvItemCountDownValue.setVisibility(View.VISIBLE);
                    String countdown = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value);
                    tvItemCountDownValue.setText(countdown);
                } else {
                    tvItemCountDownValue.setVisibility(View.GONE);
                }
            }

            /**
             * Value 0 means off and draws the inactive relay; any other value draws the active
             * one.
             */
            private Drawable getValueDrawable(boolean controllerIsActive, int value) {
                return !controllerIsActive ? mDrDisable : (value == 0 ? mDrInactive : mDrActive);
            }

            /**
             * An active controller uses the ordinary text colour, not the accent.
             */
            private int getTextColor(boolean controllerIsActive) {
                return !controllerIsActive ? mTextColorDisable : mTextColorInactive;
            }

            /**
             * Compares the reading with parameter 6: reading 60 against 55 gives the accent
             * colour, 50 against 55 the inactive colour, and a missing parameter 6 the inactive
             * colour too; an inactive controller or one no longer found gives the disable colour.
             */
            private int getTextColor_Coolant(boolean controllerIsActive, int value, @NonNull Collection<ControllersParameter> parameters) {
                int result = mTextColorDisable;
                //
                if (controllerIsActive) {
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if (controller != null) {
                        //поиск параметра текущая уставка
                        ControllersParameter paramCurrentRequestingTemperature = ControllersParametersHelper.getParamByNumber(6, parameters);
                        //
                        if (paramCurrentRequestingTemperature != null && value >= paramCurrentRequestingTemperature.getValue()) {
                            result = mTextColorActive;
                        } else {
                            result = mTextColorInactive;
                        }
                    }
                }
                //
                return result;
            }

            private int getTextColor_Preheating(boolean isControllerActive) {
                int result;
                if (isControllerActive) {
                    result = mTextColorActivePrehetaing;
                } else {
                    result = mTextColorDisable;
                }
                return result;
            }

            /**
             * Temperatures are the items whose number maps to index 1 or 2 in
             * mSensorsIndexesByChannelsNumbers: channel 2 at position 1 and channel 3 at position
             * 2 get the temperature unit, while items with no entry, such as discrete channel 0,
             * return the raw number.
             */
            private String mapChannelValue(boolean isControllerActive, int value) {
                String result;
                if (!isControllerActive || value == ChannelsHelper.VALUE_UNDEFINED) {
                    result = AppCore.getContext().getString(R.string.in_channel_value_undefined);
                } else {
                    //если контроллер не найден, возвращаем значение как есть
                    //
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null) {
                        return String.valueOf(value);
                    }
                    //
                    int channelNumber = getChannelIndex();
                    if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                        return String.valueOf(value);
                    }
                    //
                    //для любого значения, помимо температурных
                    String unitSuffix = "";
                    String valueConverted;

                    //если меняется структура в модели, нужно заменить на ссылки на импорты
                    if (channelNumber == ControllersListChannelsGroupViewBolier100_1m.this.INDEX_OUT_TEMPERATURE
                            || channelNumber == ControllersListChannelsGroupViewBolier100_1m.this.INDEX_INNER_TEMPERATURE) {
                        unitSuffix = ModeSensorHelper.MEA_TEMPERATURE;
                        valueConverted = ModeSensorHelper.convertTemperatureForUi(value);
                    } else {
                        valueConverted = String.valueOf(value);
                    }
                    //
                    result = valueConverted + unitSuffix;
                }
                //
                return result;
            }

            /**
             * Same undefined and missing-controller handling as mapChannelValue, but every value
             * is formatted as a temperature regardless of position.
             */
            private String mapComfortValue(boolean isControllerActive, int value) {
                String result;
                if (!isControllerActive || value == ChannelsHelper.VALUE_UNDEFINED) {
                    result = AppCore.getContext().getString(R.string.in_channel_value_undefined);
                } else {
                    //если контроллер не найден, возвращаем значение как есть
                    //
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null) {
                        return String.valueOf(value);
                    }
                    //
                    //всегдашняя температура
                    String unitSuffix = ModeSensorHelper.MEA_TEMPERATURE;
                    String valueConverted = ModeSensorHelper.convertTemperatureForUi(value);
                    //
                    result = valueConverted + unitSuffix;
                }
                //
                return result;
            }

            /**
             * Maps the item's number to its sensor index, returning CHANNEL_NUMBER_UNDEFINED when
             * the number has no entry.
             */
            private int getChannelIndex() {
                int channelNumber = getChannelNumber();
                //
                Integer foundChannelIndex = mSensorsIndexesByChannelsNumbers.get(channelNumber);
                if (foundChannelIndex == null) {
                    return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
                } else {
                    return foundChannelIndex;
                }
            }

            /**
             * Reads ITEMS at the current itemPosition, which bind always sets inside 0 to size -
             * 1.
             */
            private int getChannelNumber() {
                synchronized (ITEMS) {
                    Integer foundChannelNumber = ITEMS.get(itemPosition);
                    return foundChannelNumber;
                }
            }

            /**
             * The position must be stored before initViews, since every init method reads
             * itemPosition; any exception is logged and not rethrown, so the bind still completes
             * with whatever views were set.
             */
            void updatePositionAndSetItemDataByPosition(int position) {
                itemPosition = position;
                //
                try {
                    initViews();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }

            /**
             * Without a controller nothing is drawn. Every position but the last passes the
             * contains check with the lists built in the constructor, so the comfort item also
             * runs initChannelValue for its number 3, which refreshes channel 3's holder through
             * the adapter or logs when channel 3 was dropped.
             */
            private void initViews() {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }
                //
                initChannelName();
                //
                ArrayList<Integer> visibleChannelsNumbers;
                synchronized (ITEMS) {
                    visibleChannelsNumbers = getChannelsNumbers(ITEMS);
                }
                //
                //comfort, preheating
                if (itemPosition == getPositionComfort()) {
                    initComfort(controller);
                }
                if (itemPosition == getPositionPreheating()) {
                    initPreheating(controller);
                } else {
                    //
                    if (visibleChannelsNumbers.contains(getChannelNumber())) {
                        initChannelValue(controller);
                    }
                }
            }

            /**
             * Names follow the same position rules as updateItemState.
             */
            private void initChannelName() {
                //comfort, preheating
                if (itemPosition == 0) {
                    initChannelName_DiscreteChannel();
                } else if (itemPosition == getPositionComfort()) {
                    initChannelName_Comfort();
                } else if (itemPosition == getPositionPreheating()) {
                    initChannelName_Preheating();
                } else {
                    initChannelName_SensorChannel();
                }
            }

            private void initChannelName_DiscreteChannel() {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }
                //
                Channel discreteChannel = controller.getChannel(ControllersListChannelsGroupViewBolier100_1m.this.mNumberOfDiscreteChannel);
                if (discreteChannel == null) {
                    return;
                }
                //
                String channelName = discreteChannel.getName();
                tvItemName.setText(channelName);
            }

            /**
             * The comfort title comes from the controller's parameter; a bundled string is used
             * when the parameter is missing.
             */
            private void initChannelName_Comfort() {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }
                //наименование параметра берем из прошивки
                ControllersParameter paramComfort = controller.getParam(ControllersListChannelsGroupViewBolier100_1m.this.mNumberParamComfort);
                String title;
                if (paramComfort == null) {
                    title = AppCore.getContext().getString(R.string.param_title_comfort_level);
                } else {
                    title = paramComfort.getTitle();
                }
                //
                tvItemName.setText(title);
            }

            private void initChannelName_Preheating() {
                String title = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_preheating);
                tvItemName.setText(title);
            }

            /**
             * Channels 2 and 3 use fixed short strings; any other number falls back to the
             * controller's channel name, or empty text if that channel is missing.
             */
            private void initChannelName_SensorChannel() {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) {
                    return;
                }
                //
                int channelNumber = getChannelNumber();
                String channelName;
                //если меняется структура в модели, нужно заменить на ссылки на импорты
                switch (channelNumber) {
                    case 2:
                        channelName = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_inner_short);
                        break;
                    case 3:
                        channelName = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_out_short);
                        break;
                    default:
                        Channel channel = controller.getChannel(channelNumber);
                        channelName = channel == null ? "" : channel.getName();
                }
                //
                tvItemName.setText(channelName);
            }

            /**
             * Position 0 goes to the discrete rules, every other position reaching here to the
             * sensor rules.
             */
            private void initChannelValue(Controller controller) {
                if (itemPosition == 0) {
                    initChannelValue_DiscreteChannel(controller);
                } else {
                    initChannelValue_SensorChannel(controller);
                }
            }

            /**
             * The drawing goes through the adapter's lookup by channel number, reaching the holder
             * registered at position 0; a missing discrete channel passes
             * CHANNEL_NUMBER_UNDEFINED, which the lookup then has to resolve like any other
             * number.
             */
            private void initChannelValue_DiscreteChannel(Controller controller) {
                ivItemValue.setVisibility(View.VISIBLE);
                tvItemValue.setVisibility(View.GONE);
                //
                Channel discreteChannel = controller.getChannel(ControllersListChannelsGroupViewBolier100_1m.this.mNumberOfDiscreteChannel);
                //
                int value = discreteChannel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(discreteChannel);
                boolean controllerIsActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
                //
                int channelNumber = discreteChannel == null ? ChannelsHelper.CHANNEL_NUMBER_UNDEFINED : discreteChannel.getNumber();
                updateChannelState(channelNumber, controllerIsActive, value);
            }

            /**
             * The adapter lookup may resolve the number to another holder than this one, as with
             * comfort number 3 resolving to channel 3's position.
             */
            private void initChannelValue_SensorChannel(Controller controller) {
                int channelNumber = getChannelNumber();
                //
                Channel channel = controller.getChannel(channelNumber);
                //
                int value = channel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);
                boolean controllerIsActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
                //
                updateChannelState(channelNumber, controllerIsActive, value);
            }

            /**
             * Under automatic handling the item is hidden by passing -10000; a missing parameter
             * passes VALUE_UNDEFINED, which hides it as well.
             */
            private void initComfort(Controller controller) {
                ControllersParameter paramComfort = controller.getParam(mNumberParamComfort);
                int valueToUi;
                if (paramComfort == null) {
                    valueToUi = ChannelsHelper.VALUE_UNDEFINED;
                } else {
                    valueToUi = paramComfort.getValue();
                }
                //
                boolean controllerIsActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
                //
                boolean isAutoHandling = ControllersParametersHelper.isAutoHandling(controller.getParameters());
                updateItemState_Comfort(controllerIsActive, isAutoHandling ? -10000 : valueToUi);
            }

            /**
             * When channel 4 and the comfort parameter are both missing, both sides are
             * VALUE_UNDEFINED and equal, so the item hides; a missing channel alone passes
             * VALUE_UNDEFINED, which updateItemState_Preheating also hides.
             */
            private void initPreheating(Controller controller) {
                Channel channelPreheating = controller.getChannel(ControllersListChannelsGroupViewBolier100_1m.this.mNumberChannelPreheating);

                int value;
                if (channelPreheating == null) {
                    value = ChannelsHelper.VALUE_UNDEFINED;
                } else {
                    value = ChannelsHelper.getChannelValueAsInteger(channelPreheating);
                }
                //
                boolean controllerIsActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
                //
                ControllersParameter paramComfort = controller.getParam(mNumberParamComfort);
                int comfortTemperature;
                if (paramComfort == null) {
                    comfortTemperature = ChannelsHelper.VALUE_UNDEFINED;
                } else {
                    comfortTemperature = paramComfort.getValue();
                }

                //показываем только если значение подъема отличается от уровня комфорта
                boolean isPreheating = value != comfortTemperature;
                updateItemState_Preheating(controllerIsActive, isPreheating ? value : -10000);
            }
        }
    }
    //endregion
}
