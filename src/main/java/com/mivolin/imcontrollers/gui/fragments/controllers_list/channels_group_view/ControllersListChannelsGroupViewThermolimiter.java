/*
 * Shows one controller's thermolimiter state as a grid of items. The discrete output channel 0
 * comes first, then those of sensor channels 2, 3 and 4 that pass a value check at construction,
 * then comfort parameter 3 last. The constructor fixes that number list, sizes the grid from it
 * and hands it to an inner adapter. Later updates from the base-class hooks never rebind: the
 * adapter finds the live view holder whose stored position matches an item and redraws it
 * directly. The number list and the holder set each have their own lock, and the Controller is
 * fetched again from ControllersManager on each redraw.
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

public class ControllersListChannelsGroupViewThermolimiter extends ControllersListChannelsGroupViewBase {

    private final static String TAG = "1m_cControllersListChannelsGroupViewThermolimiter";

    private final static String TAG_LOG = "cControllersListChannelsGroupViewThermolimiter ";

    /**
     * Upper bound on grid columns; an item count above it, or zero, falls back to this width.
     */
    private final static int GRID_COLUMNS_MAX = 5;

    private ItemsAdapter mItemsAdapter;

    /**
     * Item numbers in display order: index 0 is discrete channel 0, the last index is comfort
     * parameter 3, and the entries between are sensor channel numbers. Channel and parameter
     * numbers share this list, so lookups that mean channels drop the last entry.
     */
    private final ArrayList<Integer> ITEMS_NUMBERS = new ArrayList<>();

    private int INDEX_OUT_CHANNEL = 0;
    /**
     * Sensor kinds stored as values in mSensorsIndexesByChannelsNumbers; getChannelIndex returns
     * one of them to pick the unit and color of a sensor item.
     */
    private int INDEX_TEMPERATURE = 1;
    private int INDEX_HUMIDITY = 2;
    private int INDEX_COOLANT_TEMPERATURE = 3;
    private int INDEX_COMFORT = 4;

    /**
     * Discrete channel number (0) and comfort parameter number (3), set in the constructor; the
     * comfort number is also used to find the parameter in the controller and in update
     * collections.
     */
    private int mNumberOfDiscreteChannel;
    private int mNumberParamComfort;

    /**
     * Text colors: active marks a coolant reading at or above its threshold, inactive is the
     * normal color, and disable is used when the controller or channel is off.
     */
    private int mTextColorActive;
    private int mTextColorInactive;
    private int mTextColorDisable;

    /**
     * Images for the discrete channel: inactive for value 0, active for any other value, disable
     * when the channel is off.
     */
    private Drawable mDrActive;
    private Drawable mDrInactive;
    private Drawable mDrDisable;

    private ControllerIdentifier mControllerIdentifier;

    /**
     * Sensor channel number to kind, holding only the sensors that passed the construction check;
     * read by getChannelIndex.
     */
    private LinkedHashMap<Integer, Integer> mSensorsIndexesByChannelsNumbers;

    public ControllersListChannelsGroupViewThermolimiter(Context context) {
        super(context);
    }

    /**
     * Builds the item list before the adapter exists, because the adapter copies it. Example: if
     * channels 2 and 4 are kept and 3 reads -10000, the list is [0, 2, 4, 3] and the grid gets 4
     * columns.
     */
    public ControllersListChannelsGroupViewThermolimiter(Context context,
                                                         ControllerIdentifier controllerIdentifier) {
        super(context);

        // sensor channel number -> sensor index
        LinkedHashMap<Integer, Integer> sensors = new LinkedHashMap<>();
        sensors.put(2, INDEX_TEMPERATURE);
        sensors.put(3, INDEX_HUMIDITY);
        sensors.put(4, INDEX_COOLANT_TEMPERATURE);

        // Drops sensors whose current value is invalid; if the controller is not found, all three
        // are kept.
        LinkedHashMap<Integer, Integer> sensorsValid =
                leftChannelsWithNormalValues(controllerIdentifier, sensors);

        int itemsCount = 1 //discrete channel
                + 1 //comfort
                + sensorsValid.keySet().size();

        // Here the count lies between three and five, so the column count equals it and every item
        // sits in one row.
        setLayoutManager(createRvLayoutManager_Grid(itemsCount));

        mNumberOfDiscreteChannel = 0;
        mNumberParamComfort = 3;

        // Order matters: updateItemState and initChannelName treat position 0 as the discrete
        // channel and the last position as comfort.
        ITEMS_NUMBERS.add(mNumberOfDiscreteChannel);

        ITEMS_NUMBERS.addAll(sensorsValid.keySet());

        ITEMS_NUMBERS.add(mNumberParamComfort);

        mControllerIdentifier = controllerIdentifier;

        mSensorsIndexesByChannelsNumbers = new LinkedHashMap<>(sensorsValid);

        // Colors and drawables are loaded once here and shared by every view holder.
        initObjects();
        initAdapter();
    }

    /**
     * Returns the entries of sensors whose channel passes getNumbersOfVisibleChannels, keeping
     * their order and kinds. Example: with channel 3 at -10000 and channels 2 and 4 readable, it
     * returns {2: INDEX_TEMPERATURE, 4: INDEX_COOLANT_TEMPERATURE}.
     */
    private LinkedHashMap<Integer, Integer> leftChannelsWithNormalValues(ControllerIdentifier controllerIdentifier,
                                                                         LinkedHashMap<Integer, Integer> sensors) {

        Controller c = ControllersManager.getInstance().
                getControllerByIdentifier(controllerIdentifier);

        // Without a controller nothing can be checked, so the full map is returned and five items
        // are shown.
        if (c == null) {
            return sensors;
        }

        ArrayList<Integer> sensorsNumbers = new ArrayList<>(sensors.keySet());

        ArrayList<Integer> visibleSensor = getNumbersOfVisibleChannels(
                c.getChannels(),
                sensorsNumbers);

        LinkedHashMap<Integer, Integer> sensorsValid = new LinkedHashMap<>();

        // Iterating visibleSensor keeps the key order of the input, since
        // getNumbersOfVisibleChannels preserves it.
        for (Integer visibleSenorNumber : visibleSensor) {
            Integer sensorIndex = sensors.get(visibleSenorNumber);

            if (sensorIndex != null) {
                sensorsValid.put(visibleSenorNumber, sensorIndex);
            }
        }

        return sensorsValid;
    }

    private RecyclerView.LayoutManager createRvLayoutManager_Grid(int itemsCount) {
        // Example: 4 items give 4 columns, 7 give 5, and 0 gives 5, because a GridLayoutManager
        // needs at least one column.
        int columnsCount = itemsCount > GRID_COLUMNS_MAX || itemsCount == 0 ? GRID_COLUMNS_MAX : itemsCount;
        return new GridLayoutManager(AppCore.getContext(), columnsCount);
    }

    private void initObjects() {
        initColors();
        initDrawables();
    }

    private void initColors() {
        mTextColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    private void initDrawables() {
        mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.relay_in_channel_active,
                null);

        mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.relay_in_channel_inactive,
                null);

        mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.relay_in_channel_disable,
                null);
    }

    /**
     * The adapter copies ITEMS_NUMBERS into its own list, so later changes to this field do not
     * reach it.
     */
    private void initAdapter() {
        mItemsAdapter = new ItemsAdapter(ITEMS_NUMBERS);

        setAdapter(mItemsAdapter);
    }

    /**
     * Sensor items are redrawn with isEnabled false. The discrete item is hidden. Comfort is
     * hidden because its value is replaced by -10000.
     */
    @Override
    public void disableAllItems() {
        mItemsAdapter.disableChannels();
    }

    @Override
    public void updateChannelsState(Collection<Channel> collChannels) {

        ArrayList<Integer> itemsNumbers = getChannelsNumbers(ITEMS_NUMBERS);

        for (Channel channel : collChannels) {

            if (itemsNumbers.contains(channel.getNumber())) {
                updateChannelState(channel);
            }
        }
    }

    /**
     * Keeps the first number without checking it, and adds each later number only if
     * isVisibleChannelSensor accepts its channel. Example: [2, 3, 4] with channel 3 missing gives
     * [2, 4].
     */
    private ArrayList<Integer> getNumbersOfVisibleChannels(Collection<Channel> collChannels, ArrayList<Integer> channelsNumbers) {
        if (channelsNumbers == null || channelsNumbers.size() == 0) {
            return new ArrayList<>();
        }

        ArrayList<Integer> visibleNumbers = new ArrayList<>();

        visibleNumbers.add(channelsNumbers.get(0));

        for (int iNumb = 1; iNumb < channelsNumbers.size(); iNumb++) {

            Integer num = channelsNumbers.get(iNumb);

            Channel chn = ChannelsHelper.getChannelByNumb(
                    collChannels,
                    num);

            boolean visible = isVisibleChannelSensor(chn);

            if (visible) {
                visibleNumbers.add(num);
            }
        }

        return visibleNumbers;
    }

    private boolean isVisibleChannelSensor(Channel chn) {
        // -10000 marks an invalid sensor value
        if (chn == null || ChannelsHelper.getChannelValueAsInteger(chn) == -10000) {
            return false;
        }

        return true;
    }

    /**
     * Returns every entry but the last; an empty or one-entry list gives an empty result.
     */
    private ArrayList<Integer> getChannelsNumbers(ArrayList<Integer> itemsNumbers) {

        ArrayList<Integer> channelsNumbers = new ArrayList<>();

        // the last item is the comfort parameter, not a channel
        for (int i = 0; i < itemsNumbers.size() - 1; i++) {
            channelsNumbers.add(itemsNumbers.get(i));
        }

        return channelsNumbers;
    }

    private void updateChannelState(Channel channel) {

        int value = ChannelsHelper.getChannelValueAsInteger(channel);
        // Incoming channel updates are drawn as enabled here; disabled drawing comes from
        // disableChannels or from the controller's active flag during binding.
        boolean isEnabled = true;

        mItemsAdapter.updateChannelState(channel.getNumber(), isEnabled, value);
    }

    @Override
    public void updateParamsState(Collection<ControllersParameter> collParams) {
        updateComfort(collParams);

        updateTextColorCoolant(collParams);
    }

    private void updateComfort(Collection<ControllersParameter> collParams) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                mNumberParamComfort,
                collParams);

        if (param == null) {
            return;
        }

        boolean isChannelEnabled = true;
        // Comfort is hidden under automatic handling: the adapter replaces the value with -10000
        // when showParam is false.
        boolean showParam = !ControllersParametersHelper.isAutoHandling(collParams);

        mItemsAdapter.updateComfort(
                isChannelEnabled,
                param.getValue(),
                showParam);
    }

    /**
     * The coolant recolor also waits for the comfort parameter to be present; the threshold itself
     * is read further in as parameter 6.
     */
    private void updateTextColorCoolant(Collection<ControllersParameter> params) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                mNumberParamComfort,
                params);

        if (param == null) {
            return;
        }

        mItemsAdapter.updateTextColorCoolant(true, params);
    }

    @Override
    public void updateTime(long timeMS) {
    }


    /**
     * Binds items by position and also keeps a set of its live view holders, so the outer view can
     * redraw one item by position without notifying the adapter. Each holder's itemPosition is the
     * key, and a holder not yet bound keeps the default 0.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        /**
         * Returned by getItemPosition when a number is not listed; it is negative so callers can
         * test position < 0.
         */
        private static final int NUMBER_UNDEFINED = -1;

        private final ArrayList<Integer> ITEMS = new ArrayList<>();
        /**
         * Insertion-ordered, so getViewHolderByPosition returns the earliest-added holder among
         * any that share a position.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        ItemsAdapter(ArrayList<Integer> items) {
            // Copies the list under the same lock that getItemCount and the holders' lookups take.
            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(items);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(
                            R.layout.item_channels_group_sensors,
                            parent,
                            false);

            ItemViewHolder ivh = new ItemViewHolder(v);

            synchronized (ITEM_VIEW_HOLDERS) {
                // Registered at creation; its position is set only when it is bound.
                ITEM_VIEW_HOLDERS.add(ivh);
            }

            return ivh;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            // Must run before this holder's position is set. A recycled holder still carrying this
            // position would otherwise be found first by getViewHolderByPosition and receive later
            // updates instead of the visible one.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

            synchronized (ITEM_VIEW_HOLDERS) {
                // Re-adds a holder that an earlier bind took out of the set because another holder
                // had its position.
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }

            holder.updatePositionAndSetItemDataByPosition(position);
        }

        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position,
                                                                         ItemViewHolder holder) {
            // Collected first and removed after the loop, since removing from the set while
            // iterating it would throw ConcurrentModificationException.
            Set<ItemViewHolder> toBeRemoved = new HashSet<>();

            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder ivh : ITEM_VIEW_HOLDERS) {

                    if (ivh.itemPosition == position) {
                        if (!ivh.equals(holder)) {
                            toBeRemoved.add(ivh);
                        }
                    }
                }

                ITEM_VIEW_HOLDERS.removeAll(toBeRemoved);
            }
        }

        @Override
        public int getItemCount() {
            synchronized (ITEMS) {
                return ITEMS.size();
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Written on bind and read by every update lookup; volatile so a read from another
             * thread sees the latest position.
             */
            volatile int itemPosition;
            final TextView tvItemName;
            final TextView tvItemValue;
            final ImageView ivItemValue;
            final TextView tvItemCountDownValue;
            final View itemView;

            ItemViewHolder(View itemView) {
                super(itemView);
                this.tvItemName = (TextView) itemView.
                        findViewById(R.id.channels_group_sensor_channel_name);
                this.tvItemValue = (TextView) itemView.
                        findViewById(R.id.channels_group_sensor_channel_value);
                this.ivItemValue = (ImageView) itemView.
                        findViewById(R.id.iv_channels_group_sensor_channel_value);

                this.tvItemCountDownValue = (TextView) itemView.
                        findViewById(R.id.iv_channels_group_sensor_channel_text_value);

                this.itemView = itemView;
            }

            /**
             * Reads channel 4 straight from the controller instead of taking a value, so a
             * parameter update can recolor and re-text the coolant value without a new channel
             * reading.
             */
            void updateCoolantState(boolean isEnabled,
                                    Collection<ControllersParameter> params) {
                Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(mControllerIdentifier);

                if (controller == null) {
                    return;
                }

                // coolant temperature channel
                Channel chn = controller.getChannel(4);

                if (chn == null) {
                    return;
                }

                int value = ChannelsHelper.getChannelValueAsInteger(chn);
                int textColor = getTextColor_Coolant(isEnabled, value, params);

                tvItemValue.setTextColor(textColor);
                tvItemValue.setText(mapChannelValue(isEnabled, value));
            }

            void updateItemState(boolean isEnabled, int value) {
                // Position selects the item kind: 0 is the discrete channel, the last is comfort,
                // and everything between is a sensor.
                if (itemPosition == 0) { //discrete channel

                    updateChannelState_DiscreteChannel(isEnabled, value);

                } else {

                    if (itemPosition == getPositionComfort()) {

                        updateItemState_Comfort(isEnabled, value);

                    } else { //sensor channel

                        updateItemState_SensorChannel(isEnabled, value);
                    }
                }
            }

            private void updateItemState_Comfort(boolean isChannelEnabled,
                                                 int value) {
                // The image view is only for the discrete channel, so it is hidden for comfort.
                ivItemValue.setVisibility(GONE);

                // Callers pass -10000 to hide comfort: under automatic handling, from
                // disableChannels, or when updateComfort is told not to show the value.
                if (value == -10000 ||
                        value == ChannelsHelper.VALUE_UNDEFINED) {
                    tvItemName.setVisibility(GONE);
                    tvItemValue.setVisibility(GONE);

                } else {

                    tvItemName.setVisibility(VISIBLE);
                    tvItemValue.setVisibility(VISIBLE);

                    int textColor = getTextColor(isChannelEnabled);
                    tvItemValue.setTextColor(textColor);
                    tvItemValue.setText(mapComfortValue(isChannelEnabled, value));
                }
            }

            private void updateItemState_SensorChannel(boolean isEnabled, int value) {
                ivItemValue.setVisibility(GONE);

                if (value == -10000 || value == ChannelsHelper.VALUE_UNDEFINED) {
                    tvItemName.setVisibility(GONE);
                    tvItemValue.setVisibility(GONE);

                } else {

                    tvItemName.setVisibility(VISIBLE);
                    tvItemValue.setVisibility(VISIBLE);

                    Controller controller = ControllersManager.getInstance().
                            getControllerByIdentifier(mControllerIdentifier);
                    ArrayList<ControllersParameter> params =
                            controller == null ? new ArrayList<>() : controller.getParameters();

                    // Only the coolant channel gets the threshold color. The unit is picked
                    // separately, from the channel number in mapChannelValue.
                    int textColor = getChannelIndex() == INDEX_COOLANT_TEMPERATURE ?
                            getTextColor_Coolant(isEnabled, value, params) :
                            getTextColor(isEnabled);

                    tvItemValue.setTextColor(textColor);
                    tvItemValue.setText(mapChannelValue(isEnabled, value));
                }
            }

            private void updateChannelState_DiscreteChannel(boolean isEnabled, int value) {

                // Disabled hides the whole item. The countdown text keeps whatever visibility it
                // had, because it is set only in the enabled branch.
                if (!isEnabled) {
                    tvItemName.setVisibility(GONE);
                    tvItemValue.setVisibility(GONE);
                    ivItemValue.setVisibility(GONE);

                } else {

                    tvItemName.setVisibility(VISIBLE);
                    tvItemValue.setVisibility(GONE);

                    ivItemValue.setVisibility(VISIBLE);

                    // Both are drawn with isEnabled true here, so the image is active or inactive,
                    // never disabled.
                    updateChannelState_DiscreteChannel_Image(isEnabled, value);
                    updateChannelState_DiscreteChannel_TextView(isEnabled, value);
                }
            }

            private void updateChannelState_DiscreteChannel_Image(boolean isEnabled, int value) {
                Drawable image = getValueDrawable(isEnabled, value);
                ivItemValue.setImageDrawable(image);
            }

            private void updateChannelState_DiscreteChannel_TextView(boolean isEnabled, int value) {

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(
                        mControllerIdentifier);

                // The countdown text shows only when the controller's firmware supports a
                // countdown timer and the value is encoded as one; otherwise it is hidden.
                if (isEnabled && controller != null &&
                        FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion()) &&
                        ChannelsHelper.isChannelValueCountdownTimer(value)) {

                    tvItemCountDownValue.setVisibility(View.VISIBLE);

                    String countDownString = ChannelsHelper.
                            convertChannelValueCountdownTimerFromModelToUi(value);

                    tvItemCountDownValue.setText(countDownString);

                } else {
                    tvItemCountDownValue.setVisibility(View.GONE);
                }
            }

            private Drawable getValueDrawable(boolean isEnabled, int value) {
                if (!isEnabled) {
                    return mDrDisable;
                }

                // Any non-zero value, including a countdown value, shows the active image.
                return value == 0 ? mDrInactive : mDrActive;
            }

            private int getTextColor(boolean isEnabled) {
                // Comfort and non-coolant sensors never get the active color; that color is kept
                // for the coolant threshold.
                return !isEnabled ?
                        mTextColorDisable :
                        mTextColorInactive;
            }

            private int getTextColor_Coolant(boolean isEnabled,
                                             int value,
                                             Collection<ControllersParameter> params) {
                if (!isEnabled) {
                    return mTextColorDisable;
                }

                Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(mControllerIdentifier);

                if (controller == null) {
                    return mTextColorDisable;
                }

                // parameter 6 holds the coolant temperature threshold
                ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                        6,
                        params);

                // A missing threshold counts as not high. Example: with parameter 6 at 500, a
                // value of 500 or 520 is drawn in the active color and 480 in the inactive one.
                boolean isHighTemp = param != null && value >= param.getValue();

                return isHighTemp ?
                        mTextColorActive : mTextColorInactive;
            }

            private String mapChannelValue(boolean isChannelEnabled, int value) {
                if (!isChannelEnabled || value == ChannelsHelper.VALUE_UNDEFINED) {
                    return AppCore.getContext().getString(R.string.in_channel_value_undefined);
                }

                Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(mControllerIdentifier);

                if (controller == null) {
                    return String.valueOf(value);
                }

                String result = "";
                String measure = "";


                // The unit comes from the kind mapped to this item's number; a number not in the
                // sensor map gives the raw value with no unit.
                int channelIndex = getChannelIndex();

                if (channelIndex == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                    return String.valueOf(value);
                }

                if (channelIndex == INDEX_TEMPERATURE ||
                        channelIndex == INDEX_COOLANT_TEMPERATURE) {

                    result = ModeSensorHelper.convertTemperatureForUi(value);
                    measure = ModeSensorHelper.MEA_TEMPERATURE;

                } else {

                    if (channelIndex == INDEX_HUMIDITY) {

                        result = ModeSensorHelper.convertHumidityForUi(value);
                        measure = ModeSensorHelper.MEA_HUMIDITY;

                    } else {
                        result = String.valueOf(value);
                        measure = "";
                    }
                }

                return result + measure;
            }

            /**
             * Comfort is always formatted as a temperature, the same way as a temperature sensor.
             */
            private String mapComfortValue(boolean isChannelEnabled, int value) {
                if (!isChannelEnabled || value == ChannelsHelper.VALUE_UNDEFINED) {
                    return AppCore.getContext().getString(R.string.in_channel_value_undefined);
                }

                Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(mControllerIdentifier);

                if (controller == null) {
                    return String.valueOf(value);
                }

                String result = ModeSensorHelper.convertTemperatureForUi(value);
                String measure = ModeSensorHelper.MEA_TEMPERATURE;

                return result + measure;
            }

            /**
             * Looks the item's number up in mSensorsIndexesByChannelsNumbers. Example: item number
             * 4 gives INDEX_COOLANT_TEMPERATURE, which is 3. Item number 0 is not a key, so the
             * undefined sentinel is returned.
             */
            private int getChannelIndex() {
                //0 - out
                //1 - temperature
                //2 - humidity

                int channelNumber = getChannelNumber();

                Integer index = mSensorsIndexesByChannelsNumbers.get(channelNumber);

                return index == null ? ChannelsHelper.CHANNEL_NUMBER_UNDEFINED : index;
            }

            /**
             * Throws IndexOutOfBoundsException when itemPosition is outside ITEMS; during binding
             * that exception is caught and logged.
             */
            private int getChannelNumber() {
                synchronized (ITEMS) {
                    return ITEMS.get(itemPosition);
                }
            }

            void updatePositionAndSetItemDataByPosition(int position) {

                itemPosition = position;

                // Any failure while drawing is logged, and the holder keeps its previous content
                // instead of breaking the list.
                try {
                    initViews();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }

            private void initViews() {
                Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(mControllerIdentifier);

                // Without a controller nothing is redrawn, so a recycled holder keeps its previous
                // texts.
                if (controller == null) {
                    return;
                }

                initChannelName();

                ArrayList<Integer> channelsNumbers;
                // Computed under the ITEMS lock. getChannelNumber below takes the same lock again,
                // which Java allows because its monitors are reentrant.
                synchronized (ITEMS) {
                    channelsNumbers = getChannelsNumbers(ITEMS);
                }

                // Checked before the channel test because comfort number 3 can also be a channel
                // number, and the item would otherwise be treated as a channel.
                if (itemPosition == getPositionComfort()) { //keeps actual index here
                    initComfort(controller);
                } else {

                    if (channelsNumbers.contains(getChannelNumber())) {
                        initChannelValue(controller);
                    }
                }
            }

            private void initChannelName() {
                if (itemPosition == 0) { //discrete channel

                    initChannelName_DiscreteChannel();

                } else {
                    if (itemPosition == getPositionComfort()) { //keeps actual index here
                        initChannelName_Comfort();
                    } else {
                        initChannelName_SensorChannel();
                    }
                }
            }

            private void initChannelName_DiscreteChannel() {
                Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(mControllerIdentifier);

                if (controller == null) {
                    return;
                }

                Channel channel = controller.getChannel(mNumberOfDiscreteChannel);

                if (channel == null) {
                    return;
                }

                tvItemName.setText(channel.getName());
            }

            private void initChannelName_Comfort() {
                Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(mControllerIdentifier);

                if (controller == null) {
                    return;
                }

                ControllersParameter param = controller.getParam(mNumberParamComfort);

                // Falls back to the localized default title when the controller lacks the
                // parameter.
                String name = param == null ?
                        AppCore.getContext().getString(R.string.param_title_comfort_level) :
                        param.getTitle();

                tvItemName.setText(name);
            }

            private void initChannelName_SensorChannel() {
                Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(mControllerIdentifier);

                if (controller == null) {
                    return;
                }

                Channel channel = controller.getChannel(getChannelNumber());

                // A missing channel clears the name instead of leaving a recycled holder's old
                // one.
                String name = channel == null ? "" : channel.getName();

                tvItemName.setText(name);
            }

            private void initChannelValue(Controller controller) {
                if (itemPosition == 0) { //discrete channel
                    initChannelValue_DiscreteChannel(controller);
                } else {
                    initChannelValue_SensorChannel(controller);
                }
            }

            private void initChannelValue_DiscreteChannel(Controller controller) {
                // Set here and again by updateChannelState_DiscreteChannel, which hides all of
                // them when the controller is inactive.
                ivItemValue.setVisibility(VISIBLE);
                tvItemValue.setVisibility(GONE);

                Channel channel = controller.getChannel(mNumberOfDiscreteChannel);
                int value = channel == null ?
                        ChannelsHelper.VALUE_UNDEFINED :
                        ChannelsHelper.getChannelValueAsInteger(channel);

                // Binding uses the controller's active flag, unlike incoming channel updates,
                // which are drawn as enabled.
                boolean isEnabled = ControllersManager.getInstance().
                        isControllerActive(mControllerIdentifier);

                int number = channel == null ?
                        ChannelsHelper.CHANNEL_NUMBER_UNDEFINED :
                        channel.getNumber();

                // Goes through the adapter's position lookup instead of drawing on this holder
                // directly. That reaches this holder only because onBindViewHolder removed other
                // holders at this position first. A missing channel passes
                // CHANNEL_NUMBER_UNDEFINED, which is logged and ignored when it matches no item.
                updateChannelState(
                        number,
                        isEnabled,
                        value);
            }

            private void initChannelValue_SensorChannel(Controller controller) {
                int number = getChannelNumber();
                Channel channel = controller.getChannel(number);
                int value = channel == null ?
                        ChannelsHelper.VALUE_UNDEFINED :
                        ChannelsHelper.getChannelValueAsInteger(channel);

                boolean isEnabled = ControllersManager.getInstance().
                        isControllerActive(mControllerIdentifier);

                int channelNumber = number;
                updateChannelState(
                        channelNumber,
                        isEnabled,
                        value);
            }

            private void initComfort(Controller controller) {
                ControllersParameter param = controller.getParam(mNumberParamComfort);

                int comfortValue = param == null ? ChannelsHelper.VALUE_UNDEFINED : param.getValue();

                boolean isEnabled = ControllersManager.getInstance().
                        isControllerActive(mControllerIdentifier);

                boolean isAuto = ControllersParametersHelper.isAutoHandling(controller.getParameters());

                // in auto handling mode the comfort value is hidden
                updateItemState_Comfort(isEnabled, isAuto ? -10000 : comfortValue);
            }
        }

        /**
         * Disables every channel item with value 0, then hides comfort by passing showValue false.
         */
        void disableChannels() {
            ArrayList<Integer> channelsNumbers;

            synchronized (ITEMS) {
                channelsNumbers = getChannelsNumbers(ITEMS);
            }

            for (int number : channelsNumbers) {
                updateChannelState(number, false, 0);
            }

            updateComfort(false, 0, false);
        }

        void updateChannelState(int channelNumber, boolean isChannelEnabled, int value) {
            // Channel 3 resolves to the first position holding 3, which is the humidity item when
            // that item exists.
            int position = getItemPosition(channelNumber);

            // A number not in ITEMS gives -1; this is logged and nothing is drawn.
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, " +
                        "position = " + position + ", channelNumber = " + channelNumber);
                return;
            }

            ItemViewHolder ivh = getViewHolderByPosition(position);

            // Null when no registered holder carries the position, for example an item not yet
            // laid out; that item is drawn from the controller when it is bound.
            if (ivh != null) {
                ivh.updateItemState(isChannelEnabled, value);
            }
        }

        void updateComfort(boolean isChannelEnabled, int value, boolean showValue) {
            // The last position is comfort; it is negative only when ITEMS is empty.
            int position = getPositionComfort();

            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateComfort() RETURN, " +
                        "position = " + position);
                return;
            }

            // Hidden comfort becomes -10000, which updateItemState_Comfort treats as a request to
            // hide the name and value.
            value = !showValue ? -10000 : value;

            ItemViewHolder ivh = getViewHolderByPosition(position);

            if (ivh != null) {
                ivh.updateItemState(isChannelEnabled, value);
            }
        }

        void updateTextColorCoolant(boolean isChannelEnabled,
                                    Collection<ControllersParameter> params) {
            // The coolant item is found by its channel number. If it is not listed or nothing is
            // tracked at that position, the call does nothing.
            int position = getPositionCoolant();

            ItemViewHolder ivh = getViewHolderByPosition(position);

            if (ivh != null) {
                ivh.updateCoolantState(isChannelEnabled, params);
            }
        }

        /**
         * Linear scan; when several holders share a position, the earliest registered one is
         * returned.
         */
        private ItemViewHolder getViewHolderByPosition(int position) {
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder ivh : ITEM_VIEW_HOLDERS) {

                    if (ivh.itemPosition == position) {
                        return ivh;
                    }
                }
            }

            return null;
        }

        /**
         * Returns the first index holding the number, or NUMBER_UNDEFINED. Example: in [0, 2, 3,
         * 4, 3] the number 3 gives 2, the humidity item, never the comfort item at 4.
         */
        private int getItemPosition(int channelNumber) {
            synchronized (ITEMS) {

                int position = NUMBER_UNDEFINED;

                for (int i = 0; i < ITEMS.size(); i++) {

                    if (ITEMS.get(i).equals(channelNumber)) {
                        position = i;
                        break;
                    }
                }

                return position;
            }
        }

        /**
         * Relies on comfort being the last entry, as the constructor builds the list.
         */
        private int getPositionComfort() {
            synchronized (ITEMS) {
                return ITEMS.size() - 1;
            }
        }

        /**
         * Gives -1 when channel 4 was filtered out at construction.
         */
        private int getPositionCoolant() {
            // coolant temperature channel
            return getItemPosition(4);
        }
    }
}
