/*
 * Shows three channels of one controller as cells in a five-column grid: channel 3 (tap) at
 * position 0, channel 1 (leakage on/off) at position 1 and channel 6 (counter) at position 2.
 * updateChannelsState keeps only those three numbers and passes each value to the adapter. The
 * adapter maps the number to a position and forwards the value to the holder registered for that
 * position. Each holder draws its cell from its own itemPosition: a name from the controller's
 * channels, value text mapped per kind, and an icon for the leakage cell. Many steps look the
 * controller up again in ControllersManager and stop quietly if it has been removed. Only the
 * two-argument constructor sets up the grid, drawables and adapter that the update methods use.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Leakage100Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ControllersListChannelsGroupViewLeakage100 extends ControllersListChannelsGroupViewBase {

    /**
     * Prefix for every line this view writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cControllersListChannelsGroupViewLeakage ";
    private static final String TAG = "1m_cControllersListChannelsGroupViewLeakage";

    /**
     * Three items and five columns, so all cells share the first row.
     */
    private static final int GRID_COLUMNS_MAX = 5;

    /**
     * Fixed adapter positions of the cells. getItemPosition maps channel 3, 1 and 6 to these, and
     * getChannelNumber maps them back.
     */
    private static final int CHANNEL_INDEX_OUT1 = 0;
    private static final int CHANNEL_INDEX_IN1 = 1;
    private static final int CHANNEL_INDEX_IN2 = 2;

    /**
     * mapChannelValue_Tap compares the helper's tap text with these two strings. Any other text,
     * unless it is the sensor-absent string, is replaced by VALUE_NEED_VERIFY.
     */
    private static final String PERCENTAGE_FULL_OPEN = "100%";
    private static final String PERCENTAGE_FULL_CLOSE = "0%";
    private static final String VALUE_NEED_VERIFY = "!";

    // Channels : numbers
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();

    /**
     * Created once in the two-argument constructor. disableAllItems and updateChannelsState
     * dereference it without a null check.
     */
    private ItemsAdapter mItemsAdapter;

    /**
     * Only its identifier is read. Each render or update fetches the current Controller by that
     * identifier, so removal is noticed at once.
     */
    private Controller mController;

    // Drawable
    private Drawable mDrActive;
    /**
     * mDrActive and mDrInactive show the leakage state. mDrDisable is set on any cell whose update
     * is inactive.
     */
    private Drawable mDrInactive;
    private Drawable mDrDisable;

    // Color
    private int mTextColorInactive;
    /**
     * getTextColor returns mTextColorInactive when a cell is active and mTextColorDisable when it
     * is not.
     */
    private int mTextColorDisable;

    // !!! Constructor !!!

    public ControllersListChannelsGroupViewLeakage100(Context context) {
        // Calls only super, so no layout manager, drawables, colors or adapter are set and
        // mItemsAdapter stays null.
        super(context);
    }

    public ControllersListChannelsGroupViewLeakage100(Context context, Controller controller) {
        super(context);

        // The layout manager and resources use AppCore.getContext(), not the context passed in.
        setLayoutManager(createRvLayoutManager_Grid());
        mController = controller;

        // The order here matches positions 0, 1 and 2, and the list size, three, is what
        // getItemCount returns.
        CHANNELS_NUMBERS.add(3); // TAP
        CHANNELS_NUMBERS.add(1); // IN1: leakage
        CHANNELS_NUMBERS.add(6); // IN2: counter

        // Drawables and colors are loaded before the adapter is attached, so holders can use them
        // as soon as they are bound.
        initObjects();
        initAdapter();
    }

    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }

    // !!! Init !!!

    private void initObjects() {
        initDrawables();
        initColors();
    }

    private void initDrawables() {
        mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
    }

    private void initColors() {
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    private void initAdapter() {
        mItemsAdapter = new ItemsAdapter();
        setAdapter(mItemsAdapter);
    }

    // !!! Interface !!!


    @Override
    public void disableAllItems() {
        // Sends every channel number held in ITEMS to the adapter as inactive with value 0. Each
        // cell then shows the undefined string in the disable color, and updateChannelImage sets
        // mDrDisable.
        mItemsAdapter.disableChannels();
    }

    @Override
    public void updateChannelsState(Collection<Channel> channels) {

        // Raw iterator, hence the cast below. Channels whose numbers are not in CHANNELS_NUMBERS
        // are skipped.
        Iterator iterator = channels.iterator();

        while (iterator.hasNext()) {

            Channel channel = (Channel) iterator.next();

            if (CHANNELS_NUMBERS.contains(channel.getNumber())) {
                // The whole collection is passed on so the value can be looked up again by number.
                updateChannelState(channel, channels);
            }
        }
    }

    private void updateChannelState(Channel channel, Collection<Channel> channels) {
        // Looks the number up again in the same collection and gets VALUE_UNDEFINED only if no
        // channel has that number.
        int channelValue = getValueOfChannel(channel.getNumber(), channels);
        // Updates from here always mark the cell active. Only disableAllItems sends inactive;
        // initial binding asks ControllersManager.isControllerActive.
        mItemsAdapter.updateChannelState(channel.getNumber(), true, channelValue);
    }

    private int getValueOfChannel(int channelNumber, Collection<Channel> channels) {

        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        return channel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);
    }

    /**
     * Parameters are not applied here. Tap calibration is read from controller.getParameters()
     * each time the tap value is mapped.
     */
    @Override
    public void updateParamsState(Collection<ControllersParameter> parameters) {

    }

    @Override
    public void updateTime(long systemTime) {

    }

    /**
     * Owns the three cells and tracks which holders can receive live updates, finding them by
     * their itemPosition.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        private static final int NUMBER_UNDEFINED = -1;

        /**
         * Two sets, {3} and {1, 6}. disableChannels is the only method that reads them, to list
         * the channel numbers to disable.
         */
        private final ArrayList<Set<Integer>> ITEMS = new ArrayList<>();
        /**
         * Insertion-ordered and locked on itself. A holder is added on create and on bind, and is
         * removed only when another holder binds the same position.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>(); // holders for items which are currently visible in recycler view

        ItemsAdapter() {

            // Locks ITEMS while the list is cleared and rebuilt with its two sets.
            synchronized (ITEMS) {

                ITEMS.clear();

                // Таймер TAP
                Set<Integer> channelsNumbers = new HashSet<>();
                channelsNumbers.add(3);
                ITEMS.add(channelsNumbers);

                // IN1 IN2
                channelsNumbers = new HashSet<>();
                channelsNumbers.add(1);
                channelsNumbers.add(6);
                ITEMS.add(channelsNumbers);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView attaches the item view itself.
            final View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_channels_group_sensors, parent, false);

            ItemViewHolder viewHolder = new ItemViewHolder(itemView);

            // Registered at once. Until it is bound, its itemPosition holds the int default 0.
            synchronized (ITEM_VIEW_HOLDERS) {
                ITEM_VIEW_HOLDERS.add(viewHolder);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) { // holder can be in use here; adapter fully owns holder, it can be changed in any event

            // Drops other registered holders with this position so getViewHolderByPosition finds
            // this one. Example: holder A showed position 1 and holder B is now bound to 1, so A
            // is removed.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder); // remove "alter ego"

            synchronized (ITEM_VIEW_HOLDERS) {
                // A holder pruned earlier by another bind can be bound again, so it is
                // re-registered here.
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }

            // Sets the position first, because every render step switches on it.
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        /**
         * Matches are collected in a separate set and removed after the loop, since removing while
         * the iterator runs would throw ConcurrentModificationException.
         */
        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder exceptThisOne) {

            // remove lost and outdated view holders
            Set<ItemViewHolder> removeViewHolders = new HashSet<>();

            synchronized (ITEM_VIEW_HOLDERS) {

                for (Iterator<ItemViewHolder> iterator = ITEM_VIEW_HOLDERS.iterator(); iterator.hasNext(); ) { // holders for items which are currently visible in recycler view

                    ItemViewHolder viewHolder = iterator.next();

                    if (viewHolder.itemPosition == position && !viewHolder.equals(exceptThisOne)) { // View with the same position exists and it not current view

                        removeViewHolders.add(viewHolder);
                    }
                }

                ITEM_VIEW_HOLDERS.removeAll(removeViewHolders);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from CHANNELS_NUMBERS, one item per channel. Items are looked up by
            // the fixed channel positions, not by the ITEMS sets.
            return CHANNELS_NUMBERS.size();
        }

        // !!! Interface !!!

        void disableChannels() {

            // Holds the ITEMS lock for the whole walk. Each channel number is handled by
            // updateChannelState below.
            synchronized (ITEMS) {

                for (Iterator<Set<Integer>> iterator = ITEMS.iterator(); iterator.hasNext(); ) {

                    Set<Integer> itemChannelsNumbers = iterator.next();

                    Iterator iterator1 = itemChannelsNumbers.iterator();
                    while (iterator1.hasNext()) {

                        // Raw iterator over Set<Integer>, so each element is unboxed through a
                        // cast.
                        int channelNumber = (int) iterator1.next();
                        updateChannelState(channelNumber, false, 0);
                    }
                }
            }
        }

        /**
         * Pushes one channel's state to its cell, if the controller still exists, the number has a
         * position and a holder is registered there.
         */
        void updateChannelState(int channelNumber, boolean active, int channelValue) {

            // Если контроллер был удален
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
            // The controller has been removed from ControllersManager, so the update is dropped.
            if (controller == null) return;

            int position = getItemPosition(channelNumber);
            // Only channels 3, 1 and 6 have positions. Any other number is logged and ignored.
            if (position < 0) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState" + "() RETURN, position = " + position + ", channelNumber = " + channelNumber);
                return;
            }

            ItemViewHolder viewHolder = getViewHolderByPosition(position);
            // No registered holder has this position, for example before the first layout. The
            // value is then drawn from the controller when the cell is bound.
            if (viewHolder == null) return;

            viewHolder.updateChannelState(active, channelValue);
        }

        /**
         * Returns the first match in insertion order, under the same lock that bind and prune use.
         */
        private ItemViewHolder getViewHolderByPosition(int position) {

            synchronized (ITEM_VIEW_HOLDERS) {

                for (Iterator<ItemViewHolder> iterator = ITEM_VIEW_HOLDERS.iterator(); iterator.hasNext(); ) { // holders for items which are currently visible in recycler view

                    ItemViewHolder viewHolder = iterator.next();
                    if (viewHolder.itemPosition == position) {
                        return viewHolder;
                    }
                }
            }

            return null;
        }

        private int getItemPosition(int channelNumber) {

            // Reverse of ItemViewHolder.getChannelNumber. Both must change together if channels or
            // positions change.
            switch (channelNumber) {
                case 3:

                    return CHANNEL_INDEX_OUT1;

                case 1:

                    return CHANNEL_INDEX_IN1;

                case 6:

                    return CHANNEL_INDEX_IN2;

                default:
                    return -1;
            }
        }

        /**
         * ViewHolder shows name, value and image of one channel item
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            final TextView tvChannelName;
            final TextView tvChannelValue;

            final ImageView ivChannelValue;

            /**
             * Hides RecyclerView.ViewHolder's public itemView field and is set to the same view.
             */
            final View itemView;

            /**
             * Set on each bind and read by every per-position switch. Volatile so reads see the
             * latest bind.
             */
            volatile int itemPosition;

            ItemViewHolder(View itemView) {
                super(itemView);

                tvChannelName = itemView.findViewById(R.id.channels_group_sensor_channel_name);
                tvChannelValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);
                ivChannelValue = itemView.findViewById(R.id.iv_channels_group_sensor_channel_value);
                // This view is hidden once when the holder is created and is not shown again in
                // this class.
                View view_ivChannelTextValue = itemView.findViewById(R.id.iv_channels_group_sensor_channel_text_value);

                // Hide not using views
                view_ivChannelTextValue.setVisibility(View.GONE);

                this.itemView = itemView;
            }

            /**
             * Text is set first, then the image. For the leakage cell the image step hides the
             * text view so only the icon shows.
             */
            void updateChannelState(boolean active, int channelValue) {

                // updateChannelText and the next four lines both set the value color and text from
                // the same inputs.
                updateChannelText(active, channelValue);

                int textColor = getTextColor(active);
                tvChannelValue.setTextColor(textColor);
                String value4Ui = mapChannelValue(active, channelValue);
                tvChannelValue.setText(value4Ui);

                updateChannelImage(active, channelValue);
            }

            // !!! Text !!!

            private void updateChannelText(boolean active, int channelValue) {

                // Цвет текста канала
                int textColor = getTextColor(active);
                tvChannelValue.setTextColor(textColor);

                // Значение канала
                String value4Ui = mapChannelValue(active, channelValue);
                tvChannelValue.setText(value4Ui);
            }

            // !!! Image !!!

            private void updateChannelImage(boolean active, int channelValue) {

                // An inactive cell at any position gets the disable drawable. Visibility is left
                // as it was.
                if (!active) {
                    ivChannelValue.setImageDrawable(mDrDisable);
                    return;
                }

                // When active, the tap cell falls to default and hides the image, so it shows text
                // only. The counter cell hides it too.
                switch (itemPosition) {

                    case CHANNEL_INDEX_IN1:

                        updateChannelImage_In1(channelValue);
                        break;

                    case CHANNEL_INDEX_IN2:

                        updateChannelImage_In2();
                        break;

                    default:

                        ivChannelValue.setVisibility(View.GONE);
                        break;
                }
            }

            private void updateChannelImage_In1(int channelValue) {

                // The leakage cell swaps text for an icon.
                tvChannelValue.setVisibility(View.GONE);
                ivChannelValue.setVisibility(View.VISIBLE);

                Drawable drawable = getDrawableChannelValue_Leakage(channelValue);
                ivChannelValue.setImageDrawable(drawable);
            }

            private void updateChannelImage_In2() {

                ivChannelValue.setVisibility(View.GONE);
            }

            private Drawable getDrawableChannelValue_Leakage(int channelValue) {

                // Value 0 gives the inactive icon. Any other value, including VALUE_UNDEFINED
                // unless it equals 0, gives the active icon.
                if (channelValue == 0) {

                    return mDrInactive;

                } else {

                    return mDrActive;
                }
            }

            // !!! Colors !!!

            private int getTextColor(boolean active) {

                // The active state uses text_main_light and the inactive state uses colorDisable.
                if (!active) {

                    return mTextColorDisable;

                } else {

                    return mTextColorInactive;
                }
            }

            // !!! Logic "Mapping" !!!

            private String mapChannelValue(boolean active, int channelValue) {

                // Inactive cells always show the undefined string. Active cells are mapped by
                // position once the controller is found.
                String result_str;

                // Не активный
                if (!active) {

                    result_str = AppCore.getContext().getString(R.string.in_channel_value_undefined);
                    return result_str;
                }

                // Если контроллер был удален
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
                // The controller was removed, so the raw number is shown unmapped.
                if (controller == null) return String.valueOf(channelValue);

                // Position decides the mapping: 0 is tap, 1 is leakage, 2 is counter.
                switch (itemPosition) {

                    case CHANNEL_INDEX_OUT1:

                        result_str = mapChannelValue_Out1(controller, channelValue);
                        break;

                    case CHANNEL_INDEX_IN1:

                        result_str = mapChannelValue_In1(channelValue);
                        break;

                    case CHANNEL_INDEX_IN2:

                        result_str = mapChannelValue_In2(channelValue);
                        break;

                    default:

                        result_str = String.valueOf(channelValue);
                        break;
                }

                return result_str;
            }

            // Канал 1: кран

            private String mapChannelValue_Out1(Controller controller, int channelValue) {

                String valueStr = mapChannelValue_Tap(controller, channelValue);
                return valueStr;
            }

            private String mapChannelValue_Tap(Controller controller, int channelValue) {

                // Converted before the calibration check. An uncalibrated tap still runs the
                // conversion, but its result is discarded.
                String valueStr = Leakage100Helper.convertTapProgressValueToPercentageForUi(controller, channelValue);

                // If the tap is not calibrated, hide TAP progress
                if (!Leakage100Helper.isTapCalibrated(controller.getParameters())) {

                    return "";
                }

                // Raw values 25 and 75 blank the cell even on a calibrated tap. Otherwise only
                // "100%", "0%" or the sensor-absent text are shown as is. Example: the helper
                // returns "50%", so the cell shows "!".
                if (channelValue == 25 || channelValue == 75) {

                    return "";

                } else if (valueStr.equals(PERCENTAGE_FULL_OPEN) || valueStr.equals(PERCENTAGE_FULL_CLOSE) || valueStr.equals(AppCore.getContext().getString(R.string.sensor_absent_value))) {

                    return valueStr;
                }

                return VALUE_NEED_VERIFY;
            }

            // Канал 2: протечка (on/off)

            private String mapChannelValue_In1(int channelValue) {

                String valueStr = mapChannelValue_Leakage(channelValue);
                return valueStr;
            }

            // Канал 3: счетчик воды

            private String mapChannelValue_In2(int channelValue) {

                String valueStr = mapChannelValue_Counter(channelValue);
                return valueStr;
            }

            // !!! Logic !!!

            private String mapChannelValue_Leakage(int channelValue) {

                // 0 maps to the inactive-state string and any other value to the active-state
                // string.
                if (channelValue == 0) {
                    return AppCore.getContext().getString(R.string.controllers_state_inactive);

                } else {
                    return AppCore.getContext().getString(R.string.controllers_state_active);
                }
            }

            private String mapChannelValue_Counter(int channelValue) {

                // Counter value is formatted as an analog channel with the arguments 1000.0f and
                // 3.
                String valueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000.0f, 3);
                return valueStr;
            }

            // !!! Init methods !!!

            /**
             * Update position and than use it to set all displayed data from item
             */
            void updatePositionAndSetItemDataByPosition(int position) {

                // Set before rendering so every per-position switch uses the new cell.
                this.itemPosition = position;

                // Render errors are logged and not rethrown, so one bad cell cannot make
                // onBindViewHolder throw.
                try {
                    initViews();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }

            private void initViews() {

                // Если контроллер был удален
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
                // If the controller was removed, the holder keeps whatever it showed before.
                if (controller == null) return;

                initChannelName();
                initChannelValue(controller);
            }

            private void initChannelName() {

                // Если контроллер был удален
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
                // Looked up again even though initViews has just checked, so this method also
                // works when called alone.
                if (controller == null) return;

                // Only positions 0 to 2 have names. Any other position hides the name view.
                switch (itemPosition) {

                    case CHANNEL_INDEX_OUT1:

                        initChannelName_Out1(controller.getChannels());
                        break;

                    case CHANNEL_INDEX_IN1:

                        initChannelName_In1(controller.getChannels());
                        break;

                    case CHANNEL_INDEX_IN2:

                        initChannelName_In2(controller.getChannels());
                        break;

                    default:

                        tvChannelName.setVisibility(View.GONE);
                        break;
                }
            }

            private void initChannelName_Out1(Collection<Channel> channels) {

                try {

                    // Any exception while building the name leaves the name view empty.
                    String nameOfTapChannel = getNameOfTapChannel(channels);
                    tvChannelName.setText(nameOfTapChannel);

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelName_Out1() Exception = " + e);
                    tvChannelName.setText("");
                }
            }

            private String getNameOfTapChannel(Collection<Channel> channels) {

                String result_name;

                // The tap name comes from channel number 0, while its value comes from channel 3.
                // An empty name falls back to the tap string resource. A null name throws inside
                // the try and leaves the text empty.
                Channel channelTap = ChannelsHelper.getChannelByNumb(channels, 0);
                if (channelTap == null || channelTap.getName().equals("")) {

                    result_name = AppCore.getContext().getString(R.string.controllers_channel_tap);

                } else {

                    result_name = channelTap.getName();
                }

                return result_name;
            }

            private void initChannelName_In1(Collection<Channel> channels) {

                try {

                    // An absent channel 1 or an empty name falls back to the IN1 string resource.
                    Channel channel_in1 = ChannelsHelper.getChannelByNumb(channels, 1);

                    String name;

                    if (channel_in1 == null || channel_in1.getName().equals("")) {

                        name = AppCore.getContext().getString(R.string.controllers_channel_in1);

                    } else {

                        name = channel_in1.getName();
                    }

                    tvChannelName.setText(name);

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelName_In1() Exception = " + e);
                    tvChannelName.setText("");
                }
            }

            @SuppressWarnings("ConstantConditions")
            private void initChannelName_In2(Collection<Channel> channels) {

                try {

                    // The comparison with CHANNEL_NUMBER_UNDEFINED is constant. The annotation
                    // silences that inspection, and if the two were equal the lookup would be
                    // skipped and the IN2 default used.
                    Channel channel_in2 = 6 == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED ? null : ChannelsHelper.getChannelByNumb(channels, 6);

                    String name;

                    if (channel_in2 == null || channel_in2.getName().equals("")) {

                        name = AppCore.getContext().getString(R.string.controllers_channel_in2);

                    } else {

                        name = channel_in2.getName();
                    }

                    tvChannelName.setText(name);

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelName_In2() Exception = " + e);
                    tvChannelName.setText("");
                }
            }

            private void initChannelValue(Controller controller) {

                int channelValue = getChannelValue(controller);
                // Active state comes from ControllersManager, so a cell bound while the controller
                // is inactive is drawn disabled.
                updateChannelState(ControllersManager.getInstance().isControllerActive(mController.getIdentifier()), channelValue);
            }

            private int getChannelValue(Controller controller) {

                // Position picks the channel to read. Any other position returns
                // CHANNEL_NUMBER_UNDEFINED as the value.
                switch (itemPosition) {

                    case CHANNEL_INDEX_OUT1:

                        return getChannelValue_TimeTap(controller);

                    case CHANNEL_INDEX_IN1:

                        return getChannelValue_In1(controller);

                    case CHANNEL_INDEX_IN2:

                        return getChannelValue_In2(controller);

                    default:

                        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
                }
            }

            private int getChannelValue_TimeTap(Controller controller) {

                // Reads through controller.getChannel using the number for this position, which is
                // 3 for the tap cell. A missing channel gives VALUE_UNDEFINED.
                Channel channel = controller.getChannel(getChannelNumber());
                return channel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);
            }

            private int getChannelNumber() {

                // Reverse of ItemsAdapter.getItemPosition: 0 to 3, 1 to 1, 2 to 6.
                switch (itemPosition) {

                    case CHANNEL_INDEX_OUT1:

                        return 3;

                    case CHANNEL_INDEX_IN1:

                        return 1;

                    case CHANNEL_INDEX_IN2:

                        return 6;

                    default:

                        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
                }
            }

            private int getChannelValue_In1(Controller controller) {

                return getChannelValue_Leakage(controller);
            }

            private int getChannelValue_In2(Controller controller) {

                return getChannelValue_Counter(controller);
            }

            private int getChannelValue_Leakage(Controller controller) {

                // Leakage is channel 1. A missing channel gives VALUE_UNDEFINED, which
                // mapChannelValue_Leakage treats as active unless it equals 0.
                Channel channel = controller.getChannel(1);
                return channel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);
            }

            private int getChannelValue_Counter(Controller controller) {

                // Counter is channel 6. A missing channel gives VALUE_UNDEFINED, which is then
                // formatted as an analog value.
                Channel channel = controller.getChannel(6);
                return channel == null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);
            }
        }
    }

}
