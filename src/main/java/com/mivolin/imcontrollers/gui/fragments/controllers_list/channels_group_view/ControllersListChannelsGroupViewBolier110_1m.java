/*
 * Shows one controller's channels as a grid: item 0 is discrete channel 0, followed by whichever
 * of sensor channels 2 and 3 held a value other than -10000 when the view was built. The
 * constructor picks those channels once from ControllersManager, stores them in ITEMS_NUMBERS and
 * hands that list to an inner RecyclerView adapter. The adapter keeps its own copy of the numbers
 * and a set of bound view holders. Updates turn a channel number into an adapter position, then
 * into the holder bound at that position, which redraws its icon or text. Binding a holder reads
 * the controller again and goes through the same update path.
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
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Grid view for a single controller; the item list is fixed at construction and is never rebuilt
 * afterwards, so later updates only redraw existing items.
 */
public class ControllersListChannelsGroupViewBolier110_1m extends ControllersListChannelsGroupViewBase {

    private static final String TAG = "1m_cControllersListChannelsGroupViewBolier100_1m"; //NON-NLS
    private static final String TAG_LOG = "cControllersListChannelsGroupViewBolier100_1m "; //NON-NLS

    /**
     * Channel numbers in display order, with the discrete channel always at index 0; the adapter
     * position of an item equals its index here.
     */
    private final ArrayList<Integer> ITEMS_NUMBERS = new ArrayList<>();
    /**
     * Created in initAdapter at the end of the constructor, so the overridden update methods
     * assume the two-argument constructor was used.
     */
    private ItemsAdapter mItemsAdapter;

    /**
     * Relay icons chosen by getValueDrawable: disable when the controller is inactive, inactive
     * for value 0, active for any other value.
     */
    private Drawable mDrActive;
    private Drawable mDrInactive;
    private Drawable mDrDisable;

    private int mTextColorActive;
    private int mTextColorInactive;
    private int mTextColorDisable;
    private int mTextColorActivePrehetaing;

    /**
     * Meaning codes stored as map values in mSensorsIndexesByChannelsNumbers; both codes are
     * formatted as temperatures in mapChannelValue.
     */
    private int INDEX_TEMPERATURE = 0;
    private int INDEX_IN_TEMPERATURE = 1;

    /**
     * Upper bound on grid columns, also used as the fallback when createRvLayoutManager_Grid gets
     * an out-of-range count.
     */
    private static final int GRID_COLUMNS_MAX = 3;
    /**
     * Number of the relay channel shown at position 0; set to 0 in the constructor before it is
     * added to ITEMS_NUMBERS.
     */
    private int mNumberOfDiscreteChannel;
    /**
     * Maps each shown sensor channel number to its meaning code; the discrete channel is not a
     * key, so getChannelIndex falls back to CHANNEL_NUMBER_UNDEFINED for it.
     */
    private LinkedHashMap<Integer, Integer> mSensorsIndexesByChannelsNumbers;

    private ControllerIdentifier mControllerIdentifier;

    public ControllersListChannelsGroupViewBolier110_1m(Context context) {
        super(context);
    }

    /**
     * ctor
     * @param context parent context object
     * @param controllerIdentifier identifier of the controller whose channels are shown
     */
    public ControllersListChannelsGroupViewBolier110_1m(Context context, ControllerIdentifier controllerIdentifier) {
        // The order of steps matters: the channel filter runs first, then the item list is filled,
        // and initAdapter comes last because the adapter copies ITEMS_NUMBERS when it is created.
        super(context);

        //ATTENTION:
        //In this LinkedHashMap must be all possible channels number with commons meanings (values)
        // Commons meanings (values) has meanings like:
        // temperatureIndex, humidityIndex, ..., etc...
        LinkedHashMap<Integer, Integer> channelNumbersAndCommonsMeanings = new LinkedHashMap<>();
        // Keys are channel numbers and values are meaning codes; the insertion order here sets the
        // display order of the sensor items.
        channelNumbersAndCommonsMeanings.put(2, INDEX_TEMPERATURE);
        channelNumbersAndCommonsMeanings.put(3, INDEX_IN_TEMPERATURE);

        // Example: if channel 2 reads 215 and channel 3 reads -10000, only {2 ->
        // INDEX_TEMPERATURE} is kept and the item list becomes [0, 2].
        LinkedHashMap<Integer, Integer> visibleNumbersAndCommonMeanings = leftChannelsWithNormalValues(controllerIdentifier,
                channelNumbersAndCommonsMeanings);

        // The column count is the constant, so the grid has three columns whatever the number of
        // items.
        setLayoutManager(createRvLayoutManager_Grid(GRID_COLUMNS_MAX));

        mNumberOfDiscreteChannel = 0;

        // Channel 0 is added before the sensor keys, which puts the discrete item at position 0;
        // updateItemState and initChannelName rely on that position.
        ITEMS_NUMBERS.add(mNumberOfDiscreteChannel);
        Set<Integer> channelsNumbers = visibleNumbersAndCommonMeanings.keySet();
        ITEMS_NUMBERS.addAll(channelsNumbers);

        mControllerIdentifier = controllerIdentifier;

        // A copy is taken so that later changes to the filtered map do not affect the lookups done
        // by the holders.
        mSensorsIndexesByChannelsNumbers = new LinkedHashMap<>(visibleNumbersAndCommonMeanings);

        initObjects();
        initAdapter();
    }

    /**
     * Keeps only the channels whose current value differs from -10000 and preserves the order of
     * the input map. If the controller cannot be found, the input map is returned unfiltered, so
     * every candidate channel is shown.
     */
    private LinkedHashMap<Integer, Integer> leftChannelsWithNormalValues (ControllerIdentifier controllerIdentifier,
                                                                          LinkedHashMap<Integer, Integer> numberCommonMeanings){

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null){
            return numberCommonMeanings;
        }

        // The keys are copied into a list because getNumbersOfVisibleChannels takes a list and
        // walks it by index.
        ArrayList<Integer> channelsNumbers = new ArrayList<Integer>(numberCommonMeanings.keySet());

        ArrayList<Integer> normalChannelsNumbers = getNumbersOfVisibleChannels(controller.getChannels(), channelsNumbers);

        LinkedHashMap<Integer, Integer> leftChannelsWithSuitableValues = new LinkedHashMap<>();

        int numberOfChannelToAdd;
        for (int i = 0; i < normalChannelsNumbers.size(); i++){
            numberOfChannelToAdd = normalChannelsNumbers.get(i);
            Integer commonMeaning = numberCommonMeanings.get(numberOfChannelToAdd);
            // Every number returned was a key of the input map, so this null check only guards
            // against a missing mapping.
            if (commonMeaning != null){
                leftChannelsWithSuitableValues.put(numberOfChannelToAdd, commonMeaning);
            }
        }

        return leftChannelsWithSuitableValues;
    }

    private RecyclerView.LayoutManager createRvLayoutManager_Grid(int columns){

        // Example: 5 becomes 3, 0 becomes 3, and 2 stays 2.
        if (columns > GRID_COLUMNS_MAX || columns == 0){
            columns = GRID_COLUMNS_MAX;
        }

        // Uses the application context instead of the view's context to build the layout manager.
        GridLayoutManager layoutManager = new GridLayoutManager(AppCore.getContext(),
                columns);
        return layoutManager;
    }

    /**
     * Loads the colors and icons once so that binding and updates do not have to fetch resources
     * again.
     */
    private void initObjects(){
        initColors();
        initDrawables();
    }

    private void initColors(){

        mTextColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        mTextColorActivePrehetaing = ContextCompat.getColor(AppCore.getContext(), R.color.color_boiler_preheating_light);
    }

    /**
     * VectorDrawableCompat loads vector resources through the support library; passing a null
     * theme means no theme attributes are resolved.
     */
    private void initDrawables(){
        mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.relay_in_channel_active, null);
        mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.relay_in_channel_inactive, null);
        mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.relay_in_channel_disable, null);
    }

    /**
     * The adapter is created from ITEMS_NUMBERS, which must already hold the discrete channel and
     * the filtered sensor channels.
     */
    private void initAdapter() {

        mItemsAdapter = new ItemsAdapter(ITEMS_NUMBERS);
        setAdapter(mItemsAdapter);
    }

    /**
     * Redraws every item as inactive with value 0; an item whose holder is not bound at the moment
     * is skipped.
     */
    @Override
    public void disableAllItems() {
        mItemsAdapter.disableChannels();
    }

    /**
     * Only channels that appear in the item list are applied; other channels in the collection are
     * ignored. Every matching channel is drawn as active.
     */
    @Override
    public void updateChannelsState(Collection<Channel> channels) {

        // Works on a copy, so the item list itself is never read while channels are being
        // processed.
        ArrayList<Integer> channelsNumbersListCopy = getChannelsNumbers(ITEMS_NUMBERS);
        Iterator<Channel> channelsIterator = channels.iterator();
        while (channelsIterator.hasNext()){
            Channel channel = channelsIterator.next();
            boolean containsChannel = channelsNumbersListCopy.contains(channel.getNumber());
            if (!containsChannel){
                continue;
            }
            updateChannelState(channel);
        }
    }

    /**
     * Returns the numbers, in input order, whose channel exists in the collection and has a value
     * other than -10000; a null or empty number list gives an empty result.
     */
    private ArrayList<Integer> getNumbersOfVisibleChannels(Collection<Channel> channels,
                                                           ArrayList<Integer> numbersList){

        if (numbersList == null || numbersList.size() == 0){
            return new ArrayList<>();
        }

        ArrayList<Integer> normalChannelsNumbers = new ArrayList<>();
        for (int i = 0; i < numbersList.size(); i++){
            Integer tmpNumber = numbersList.get(i);
            // A number with no matching channel gives null here, and isVisibleChannelSensor then
            // rejects it.
            Channel channel = ChannelsHelper.getChannelByNumb(channels, tmpNumber);
            boolean hasVisibleValue = isVisibleChannelSensor(channel);
            if(hasVisibleValue){
                normalChannelsNumbers.add(tmpNumber);
            }
        }
        return normalChannelsNumbers;
    }

    /**
     * A channel counts as visible when it exists and its integer value differs from -10000.
     */
    private boolean isVisibleChannelSensor (Channel channel){

        if (channel == null){
            return false;
        }

        int channelValueAsInt = ChannelsHelper.getChannelValueAsInteger(channel);
        if(channelValueAsInt != -10000){
            return true;
        }

        return false;
    }

    /**
     * Copies the list element by element. The callers run this under the ITEMS lock so they can
     * iterate the copy after releasing the lock.
     */
    private ArrayList<Integer> getChannelsNumbers(ArrayList<Integer> channels){

        ArrayList<Integer> channelsNumbersListCopy = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++){
            channelsNumbersListCopy.add(channels.get(i));
        }
        return channelsNumbersListCopy;
    }

    /**
     * Sends the channel's integer value to the adapter with active set to true; the sensor branch
     * later hides items whose value is -10000 or VALUE_UNDEFINED.
     */
    private void updateChannelState (Channel channel){

        int valueAsInt = ChannelsHelper.getChannelValueAsInteger(channel);

        mItemsAdapter.updateChannelState(channel.getNumber(), true, valueAsInt);
    }

    /**
     * Owns a copy of the channel numbers and tracks the holders bound to each position. Each
     * collection is guarded by its own monitor.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder>{

        /**
         * Returned by getItemPosition when a channel number is not in ITEMS; updateChannelState
         * treats any negative position as "not shown".
         */
        private static final int NUMBER_UNDEFINED = -1;

        /**
         * Index equals adapter position; the list is filled once in the constructor and only read
         * afterwards.
         */
        private final ArrayList<Integer> ITEMS = new ArrayList<>();
        /**
         * Holders currently tied to a position. The insertion order decides which holder
         * getViewHolderByPosition returns when several share a position.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        ItemsAdapter(ArrayList<Integer> numbers){

            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(numbers);
            }
        }

        /**
         * Each new holder is registered at once, but its itemPosition keeps its default of 0 until
         * it is bound.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_channels_group_sensors, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(itemView);

            synchronized (ITEM_VIEW_HOLDERS){
                ITEM_VIEW_HOLDERS.add(viewHolder);
                return viewHolder;
            }
        }

        /**
         * Binding re-reads the controller through the holder, so any bind also refreshes the
         * item's name and value.
         */
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            //this method can be called several times with one position,
            // so we remove all other view holders with this position and leave
            // only this one...
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

            // This adds back a holder that removeExistViewHoldersWithThisPositionExceptThisOne may
            // have dropped during an earlier bind at another position.
            synchronized (ITEM_VIEW_HOLDERS) {
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }

            // Sets itemPosition before drawing, because every draw method reads the position to
            // pick the discrete or sensor layout.
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        /**
         * Leaves at most one holder for the given position, so getViewHolderByPosition finds the
         * holder that was bound last. Matches are gathered first and removed afterwards so the set
         * is not changed while it is being iterated.
         */
        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position,
                                                                         ItemViewHolder exceptHolder){
            Set<ItemViewHolder> alreadyExistButAnotherHoldersWithCurrentPosition = new HashSet<>();

            synchronized (ITEM_VIEW_HOLDERS) {
                Iterator<ItemViewHolder> existingHoldersIterator = ITEM_VIEW_HOLDERS.iterator();
                while (existingHoldersIterator.hasNext()) {
                    ItemViewHolder existViewHolder = existingHoldersIterator.next();
                    if (existViewHolder.itemPosition == position && !existViewHolder.equals(exceptHolder)) {
                        alreadyExistButAnotherHoldersWithCurrentPosition.add(existViewHolder);
                    }
                }

                ITEM_VIEW_HOLDERS.removeAll(alreadyExistButAnotherHoldersWithCurrentPosition);
            }
        }

        /**
         * Counts from the adapter's own copy; the size is fixed once construction is done.
         */
        @Override
        public int getItemCount() {
            synchronized (ITEMS) {
                return ITEMS.size();
            }
        }

        /**
         * The numbers are copied under the lock; updateChannelState then runs once for each number
         * with active set to false, so position 0 hides its views and the sensor items show the
         * disabled color.
         */
        void disableChannels(){

            ArrayList<Integer> channelsNumbersListCopy;
            synchronized (ITEMS) {
                channelsNumbersListCopy = getChannelsNumbers(ITEMS);
            }
            Iterator<Integer> channelsNumbersIterator = channelsNumbersListCopy.iterator();
            while (channelsNumbersIterator.hasNext()){
                Integer tmpChannel = channelsNumbersIterator.next();
                updateChannelState(tmpChannel, false, 0);
            }
        }

        /**
         * Changes nothing when the number is not in ITEMS (this is logged) or when no holder is
         * bound at that position; in that case the item is drawn from controller data on its next
         * bind.
         */
        void updateChannelState(int channelNumber, boolean active, int value) {

            int position = getItemPosition(channelNumber);
            if (position < 0){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, "
                        + "position = " + position + ", channelNumber = " + channelNumber);
                return;
            }

            ItemViewHolder viewHolder = getViewHolderByPosition(position);
            if (viewHolder != null){
                viewHolder.updateItemState(active, value);
            }
        }

        /**
         * Linear scan that returns the first holder in insertion order whose itemPosition matches,
         * or null.
         */
        private ItemViewHolder getViewHolderByPosition(int position) {

            synchronized (ITEM_VIEW_HOLDERS) {
                Iterator<ItemViewHolder> itemViewHoldersIt = ITEM_VIEW_HOLDERS.iterator();
                while (itemViewHoldersIt.hasNext()) {
                    ItemViewHolder holder = itemViewHoldersIt.next();
                    if (holder.itemPosition == position) {
                        return holder;
                    }
                }
            }
            return null;
        }

        /**
         * Integer.equals boxes the int argument, so the numbers are compared by value, not by
         * identity.
         */
        private int getItemPosition(int channelNumber){

            synchronized (ITEMS) {
                for (int i = 0; i < ITEMS.size(); i++) {
                    boolean equal = ITEMS.get(i).equals(channelNumber);
                    if (equal) {
                        return i;
                    }
                }
                return NUMBER_UNDEFINED;
            }
        }

        /**
         * Holds the item views and draws one channel. itemPosition picks the layout: 0 is the
         * relay icon with a countdown, any other position is a sensor value text.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Volatile because updates can read it outside the holder-set lock; it is written only
             * in updatePositionAndSetItemDataByPosition.
             */
            volatile int itemPosition;
            final TextView tvItemName;
            final TextView tvItemValue;
            final ImageView ivItemValue;
            final TextView tvItemCountDownValue;

            final View itemView;

            ItemViewHolder(View itemView) {
                super(itemView);

                tvItemName = itemView.findViewById(R.id.channels_group_sensor_channel_name);
                tvItemValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);
                ivItemValue = itemView.findViewById(R.id.iv_channels_group_sensor_channel_value);
                tvItemCountDownValue = itemView.findViewById(R.id.iv_channels_group_sensor_channel_text_value);

                this.itemView = itemView;
            }

            /**
             * The branch depends on the position, not on the channel number, so the item at
             * position 0 is always drawn as the discrete channel.
             */
            void updateItemState(boolean active, int value) {

                if (itemPosition ==  0){
                    updateChannelState_DiscreteChannel(active, value);
                } else {
                    updateItemState_SensorChannel(active, value);
                }
            }

            /**
             * The sensor text is hidden for the values -10000 and VALUE_UNDEFINED; otherwise it is
             * colored and formatted by mapChannelValue.
             */
            private void updateItemState_SensorChannel(boolean active, int value){

                // The relay icon never shows on sensor items, even when the holder was last bound
                // at position 0.
                ivItemValue.setVisibility(View.GONE);

                if (value == -10000 || value == ChannelsHelper.VALUE_UNDEFINED) {
                    tvItemName.setVisibility(View.GONE);
                    tvItemValue.setVisibility(View.GONE);
                } else {
                    tvItemName.setVisibility(View.VISIBLE);
                    tvItemValue.setVisibility(View.VISIBLE);

                    int textColor = getTextColor(active);
                    tvItemValue.setTextColor(textColor);
                    String text = mapChannelValue(active, value);

                    tvItemValue.setText(text);
                }
            }

            /**
             * When the controller is inactive the name, text and icon are all hidden; otherwise
             * the name and icon are shown and the value text stays hidden.
             */
            private void updateChannelState_DiscreteChannel(boolean active, int value){

                if (!active) {
                    tvItemName.setVisibility(View.GONE);
                    tvItemValue.setVisibility(View.GONE);
                    ivItemValue.setVisibility(View.GONE);
                } else {
                    tvItemName.setVisibility(View.VISIBLE);
                    tvItemValue.setVisibility(View.GONE);
                    ivItemValue.setVisibility(View.VISIBLE);

                    updateChannelState_DiscreteChannel_Image(active, value);
                    updateChannelState_DiscreteChannel_TextView(active, value);
                }
            }

            private void updateChannelState_DiscreteChannel_Image (boolean active, int value){

                Drawable valueDrawable = getValueDrawable(active, value);
                ivItemValue.setImageDrawable(valueDrawable);
            }

            /**
             * The countdown label is shown only when all of these hold: the item is active, the
             * controller exists, its firmware supports countdown timers, and the value is
             * recognised as a countdown value.
             */
            private void updateChannelState_DiscreteChannel_TextView(boolean active, int value){

                Controller controller = ControllersManager.getInstance().
                        getControllerByIdentifier(mControllerIdentifier);

                if (active && controller != null && FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion())
                        && ChannelsHelper.isChannelValueCountdownTimer(value)){
                    tvItemCountDownValue.setVisibility(View.VISIBLE);
                    String valueText = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value);
                    tvItemCountDownValue.setText(valueText);
                } else {
                    tvItemCountDownValue.setVisibility(View.GONE);
                }
            }

            /**
             * Example: active with value 0 gives mDrInactive, active with value 1 gives mDrActive,
             * and inactive gives mDrDisable whatever the value.
             */
            private Drawable getValueDrawable(boolean active, int value){

                if (!active){
                    return mDrDisable;
                }
                return value == 0 ? mDrInactive : mDrActive;
            }

            /**
             * Inactive values use the disable color; active values use the inactive text color.
             */
            private int getTextColor(boolean active) {

                if (!active){
                    return mTextColorDisable;
                }

                return mTextColorInactive;
            }

            /**
             * Formats the sensor text. It falls back to the plain integer when the controller or
             * the channel's meaning code is missing; codes 0 and 1 are converted with
             * convertTemperatureForUi and get the MEA_TEMPERATURE suffix.
             */
            private String mapChannelValue(boolean active, int value) {

                // An inactive item or an undefined value shows the fixed "undefined" string, which
                // is checked before any controller lookup.
                if(!active || value == ChannelsHelper.VALUE_UNDEFINED){

                    return AppCore.getContext().getString(R.string.in_channel_value_undefined);
                }

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null){
                    return String.valueOf(value);
                }

                // The meaning code comes from the number at this holder's position, which is
                // looked up in mSensorsIndexesByChannelsNumbers.
                int channelIndex = getChannelIndex();
                if (channelIndex == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED){
                    return String.valueOf(value);
                }

                String meaValue;
                String meaAmount;

                if (channelIndex == INDEX_TEMPERATURE || channelIndex == INDEX_IN_TEMPERATURE) {
                    meaValue = ModeSensorHelper.convertTemperatureForUi(value);
                    meaAmount = ModeSensorHelper.MEA_TEMPERATURE;
                } else {
                    meaValue = String.valueOf(value);
                    meaAmount = "";
                }

                return meaValue + meaAmount;
            }

            private int getChannelIndex() {

                int channelNumber = getChannelNumber();
                Integer tmpInteger = mSensorsIndexesByChannelsNumbers.get(channelNumber);
                if (tmpInteger == null){
                    return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
                }
                return tmpInteger;
            }

            /**
             * The ITEMS get throws if itemPosition is outside the list; during binding such an
             * exception is caught and logged in updatePositionAndSetItemDataByPosition.
             */
            private int getChannelNumber(){

                synchronized (ITEMS) {
                    return ITEMS.get(itemPosition);
                }
            }

            /**
             * Any exception thrown while drawing is logged and ignored, so a failed read from the
             * controller does not stop the RecyclerView from binding.
             */
            void updatePositionAndSetItemDataByPosition(int position){

                this.itemPosition = position;

                try{
                    initViews();
                } catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }

            /**
             * Does nothing when the controller is no longer known to ControllersManager; the views
             * then keep whatever this holder last showed.
             */
            private void initViews() {

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null){
                    return;
                }

                initChannelName();

                ArrayList<Integer> channelsNumbersListCopy;
                synchronized (ITEMS) {
                    channelsNumbersListCopy = getChannelsNumbers(ITEMS);
                }
                // The number comes from ITEMS itself, so this check passes for any position inside
                // the list.
                boolean containsChannel = channelsNumbersListCopy.contains(getChannelNumber());
                if (containsChannel){
                    initChannelValue(controller);
                }
            }

            private void initChannelName() {

                if (itemPosition == 0){
                    initChannelName_DiscreteChannel();
                } else {
                    initChannelName_SensorChannel();
                }
            }

            /**
             * Shows the controller's own name for channel mNumberOfDiscreteChannel; if the channel
             * is missing, the previous text is left in place.
             */
            private void initChannelName_DiscreteChannel(){

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null){
                    return;
                }

                Channel channel = controller.getChannel(mNumberOfDiscreteChannel);
                if (channel == null){
                    return;
                }

                String channelName = channel.getName();

                tvItemName.setText(channelName);
            }

            /**
             * Channels 2 and 3 fall back to built-in boiler temperature labels when the channel is
             * missing or its name is empty; any other number uses the channel name or an empty
             * string.
             */
            private void initChannelName_SensorChannel(){

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null){
                    return;
                }

                int channelNumber = getChannelNumber();
                String channelName = "";
                switch (channelNumber){
                    case 2: {
                        Channel channel = controller.getChannel(2);
                        channelName = channel == null || channel.getName().equals("") ? AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_inner) : channel.getName();
                        break;
                    }
                    case 3: {
                        Channel channel = controller.getChannel(3);
                        channelName = channel == null || channel.getName().equals("") ? AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_in) : channel.getName();
                        break;
                    }
                    default:
                        Channel channel = controller.getChannel(channelNumber);
                        channelName = channel == null ? "" : channel.getName();
                        break;
                }

                tvItemName.setText(channelName);
            }

            /**
             * Both branches read the live value and the controller's active flag, then go through
             * ItemsAdapter.updateChannelState so that binding and push updates draw the same way.
             */
            private void initChannelValue(Controller controller){
                if (itemPosition == 0){
                    initChannelValue_DiscreteChannel(controller);
                } else {
                    initChannelValue_SensorChannel(controller);
                }
            }

            /**
             * The icon is made visible and the value text hidden up front; updateChannelState then
             * draws the final state, which can still hide everything if the controller is
             * inactive.
             */
            private void initChannelValue_DiscreteChannel(Controller controller){

                ivItemValue.setVisibility(View.VISIBLE);
                tvItemValue.setVisibility(View.GONE);

                Channel inRelayChannel = controller.getChannel(mNumberOfDiscreteChannel);
                int channelValue = inRelayChannel == null ? ChannelsHelper.VALUE_UNDEFINED
                        : ChannelsHelper.getChannelValueAsInteger(inRelayChannel);
                boolean controllerActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);

                // A missing relay channel passes CHANNEL_NUMBER_UNDEFINED, which then goes through
                // the same position lookup as any other channel number.
                int channelNumber = inRelayChannel == null ? ChannelsHelper.CHANNEL_NUMBER_UNDEFINED
                        : inRelayChannel.getNumber();
                ItemsAdapter.this.updateChannelState(channelNumber, controllerActive, channelValue);
            }

            /**
             * A missing channel turns into VALUE_UNDEFINED, which hides the name and value text in
             * updateItemState_SensorChannel.
             */
            private void initChannelValue_SensorChannel(Controller controller){

                int channelNumber = getChannelNumber();
                Channel channel = controller.getChannel(channelNumber);
                int channelValue = channel == null ? ChannelsHelper.VALUE_UNDEFINED
                        : ChannelsHelper.getChannelValueAsInteger(channel);
                boolean isControllerActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);

                ItemsAdapter.this.updateChannelState(channelNumber, isControllerActive, channelValue);
            }
        }
    }

    /**
     * This view shows no controller parameters, so parameter updates are ignored.
     */
    @Override
    public void updateParamsState(Collection<ControllersParameter> params) {

    }

    /**
     * No item here depends on the current time, so time ticks are ignored.
     */
    @Override
    public void updateTime(long curTime) {

    }
}
