/*
 * Shows up to five channels of one RGB-dimmer controller as grid tiles and keeps those tiles in
 * step with incoming channel updates. The seven-argument constructor keeps only the channel
 * numbers the controller reports as visible, and the adapter maps each grid position to one of
 * those numbers. Updates arrive through updateChannelsState or disableAllItems, go to the adapter,
 * which turns a channel number into a position, finds the holder last bound there and redraws it
 * in place. Each tile is drawn by the controller's current mode: in dimmer mode a tile shows name,
 * percent and icon; in RGB mode the red tile shows a colour swatch and the other RGB tiles are
 * hidden. The controller is fetched again by identifier on every redraw.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RgbDimmerModeHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Группа для представления каналов отображаемых как диммера для RgbDimmer
 *
 */

public class ControllersListChannelsGroupViewRgbDimmerChannels extends ControllersListChannelsGroupViewBase {

    private static final String TAG = "1m_cControllersListChannelsGroupViewRgbDimmerChannels";
    private static final String TAG_LOG = "cControllersListChannelsGroupViewRgbDimmerChannels ";

    /**
     * The seven-argument constructor adds at most five channels, so with five columns they all fit
     * in a single row.
     */
    private static final int GRID_COLUMNS_MAX = 5;

    /**
     * Filled only by the seven-argument constructor, in argument order, so it sets each channel's
     * grid position. Duplicate numbers are kept, but updates by number reach only the first
     * matching position.
     */
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>(); //list of channels numbers in the group

    /**
     * Kept instead of a Controller so each redraw reads the controller's current parameters and
     * channels.
     */
    private ControllerIdentifier mControllerIdentifier;

    private ItemsAdapter mItemsAdapter;
    /**
     * Null when the controller was not found at construction; every mode-dependent redraw is then
     * skipped.
     */
    private RgbDimmerModeHelper mRgbDimmerModeHelper;

    //colors and drawables
    private int mTextColorInactive;
    private int mTextColorDisable;
    private Drawable mDrActive;
    private Drawable mDrInactive;
    private Drawable mDrDisable;

    /**
     * Sets up no layout manager, adapter or channels.
     */
    public ControllersListChannelsGroupViewRgbDimmerChannels(Context context) {

        super(context);
    }

    /**
     *
     * Constructor takes 5 channel numbers; only the visible ones are added to the group
     *
     */
    public ControllersListChannelsGroupViewRgbDimmerChannels(Context context, ControllerIdentifier controllerIdentifier, int channelNumber1, int channelNumber2, int channelNumber3, int channelNumber4, int channelNumber5) {

        super(context);

        // Five-column grid; see GRID_COLUMNS_MAX.
        setLayoutManager(createRvLayoutManager_Grid());

        // When the controller is null every visibility flag is false and the grid stays empty.
        // Example: with channels 1 to 5 passed and 2 and 4 hidden, the list becomes [1, 3, 5], so
        // grid position 1 shows channel 3.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        boolean isVisible1 = controller != null && controller.getHelper().isChannelVisible(controller.getParameters(), channelNumber1);
        boolean isVisible2 = controller != null && controller.getHelper().isChannelVisible(controller.getParameters(), channelNumber2);
        boolean isVisible3 = controller != null && controller.getHelper().isChannelVisible(controller.getParameters(), channelNumber3);
        boolean isVisible4 = controller != null && controller.getHelper().isChannelVisible(controller.getParameters(), channelNumber4);
        boolean isVisible5 = controller != null && controller.getHelper().isChannelVisible(controller.getParameters(), channelNumber5);

        if (isVisible1) CHANNELS_NUMBERS.add(channelNumber1);
        if (isVisible2) CHANNELS_NUMBERS.add(channelNumber2);
        if (isVisible3) CHANNELS_NUMBERS.add(channelNumber3);
        if (isVisible4) CHANNELS_NUMBERS.add(channelNumber4);
        if (isVisible5) CHANNELS_NUMBERS.add(channelNumber5);

        // Stored before initObjects, which looks the controller up by this identifier.
        mControllerIdentifier = controllerIdentifier;

        // Runs before initAdapter so the helper, colours and drawables already exist when tiles
        // are first bound and read them.
        initObjects();
        initAdapter();
    }

    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {

        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }

    private void initObjects() {

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // Fetched once here; the mode itself is checked again against current parameters on every
        // redraw.
        RgbDimmerModeHelper rgbDimmerModeHelper = (controller == null) ? null : controller.getHelper().getRgbDimmerModeHelper();
        mRgbDimmerModeHelper = rgbDimmerModeHelper;

        initColors();
        initDrawables();
    }

    private void initColors() {
        //text colors
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        // Used for the value text of every tile drawn while inactive.
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    private void initDrawables() {
        //drawables
        mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
    }

    private void initAdapter() {

        // The adapter copies the numbers into its own ITEMS list, so the order fixed here is the
        // order of grid positions.
        mItemsAdapter = new ItemsAdapter(this.CHANNELS_NUMBERS);
        setAdapter(mItemsAdapter);
    }


    @Override
    public void disableAllItems() {

        // Marks every tile inactive with value 0, which gives the disabled icon, the disabled text
        // colour and empty value text.
        mItemsAdapter.disableChannels();
    }

    @Override
    public void updateChannelsState(Collection<Channel> channels) {

        for (Channel channel : channels) {

            // Channels outside this group are skipped; contains compares the boxed number by
            // value.
            if (CHANNELS_NUMBERS.contains(channel.getNumber()))    {

                updateChannelState(channel);
            }
        }
    }

    @Override
    public void updateParamsState(Collection<ControllersParameter> params) {
        //do nothing
    }

    private void updateChannelState(Channel channel) {

        // Pushed updates always mark the tile active, whatever the controller's activity state.
        int value = ChannelsHelper.getChannelValueAsInteger(channel);
        mItemsAdapter.updateChannelState(channel.getNumber(), true, value);
    }

    @Override
    public void updateTime(long timeMillis) {
        //do nothing
    }

    /**
     *
     * Адаптер для отображение каналов
     */

    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        /**
         * Returned by getItemPosition when the number is not in the group.
         */
        private static final int NUMBER_UNDEFINED = -1;

        private final ArrayList<Integer> ITEMS = new ArrayList<>();
        /**
         * Holders are matched by position in insertion order. Entries leave only through
         * removeExistViewHoldersWithThisPositionExceptThisOne.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        ItemsAdapter(ArrayList<Integer> channels_numbers) {

            // ITEMS is also locked by disableChannels and getChannelNumber.
            synchronized (ITEMS) {

                ITEMS.clear();
                ITEMS.addAll(channels_numbers);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_channels_group_rgb_dimmers, parent, false);

            ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);

            synchronized (ITEM_VIEW_HOLDERS) {
                // Registered before it is bound; until then itemPosition holds the int default 0,
                // so this holder also matches position 0 in getViewHolderByPosition.
                ITEM_VIEW_HOLDERS.add(itemViewHolder);
            }

            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            // Example: holder A is bound to position 2, then holder B is bound to 2. A leaves the
            // set and gets no pushed updates until it is bound again.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder); //hold only one (last) holder for each position

            synchronized (ITEM_VIEW_HOLDERS) {

                // Adds back a holder that an earlier rebind of its old position had dropped.
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }

            // The position is stored first, because the redraw reads the channel number through
            // itemPosition.
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        /**
         * There may be several holders with the same position (in the list).
         *
         * Only one holder with the same position is kept: the one being bound.
         *
         * @param position              position of the item in the list
         */

        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder exceptThisOne) {

            // Matches are collected and removed after the loop, because removing from the
            // LinkedHashSet while iterating it would throw ConcurrentModificationException.
            Set<ItemViewHolder> viewHoldersForRemove = new HashSet<>();

            synchronized (ITEM_VIEW_HOLDERS) {

                for (ItemViewHolder holder : ITEM_VIEW_HOLDERS) {

                    // The holder being bound still carries its old position here, but it is
                    // excluded by identity anyway.
                    if (holder.itemPosition == position && !holder.equals(exceptThisOne)) { //this item have the same position
                        //add such item to the list for delete

                        viewHoldersForRemove.add(holder);
                    }
                }

                //delete holders with the same position
                ITEM_VIEW_HOLDERS.removeAll(viewHoldersForRemove);
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at construction; ITEMS is not changed afterwards.
            return ITEMS.size();
        }

        /**
         * disable all channels
         */

        void disableChannels() {

            synchronized (ITEMS) {

                for (Integer number : ITEMS)    {

                    // In RGB mode the red tile's value is still swapped for the composed colour,
                    // so its swatch stays coloured.
                    updateChannelState(number, false, 0);
                }
            }
        }

        /**
         * update state of a channel by its number
         */

        void updateChannelState(int channelNumber, boolean isActive, int value) {

            // Updates for numbers outside the group are logged and dropped.
            int position = getItemPosition(channelNumber);

            if (position < 0) {

                MivoLinLogWriter.getInstance().addLog("cControllersListChannelsGroupViewRgbDimmerChannels updateChannelState() RETURN, position = " + position +
                ", channelNumber = " + channelNumber);
                return;
            }

            // The swatch is recalculated only when the update names the red channel. A change to
            // another RGB channel does not repaint it unless red is updated too.
            if (mRgbDimmerModeHelper != null) {

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                if (controller != null) {

                    if (mRgbDimmerModeHelper.isRgbMode(controller.getParameters())) {

                        if (channelNumber == mRgbDimmerModeHelper.getChannelNumberRed()) { //in RGB mode the Red channel item displays the RGB color

                            // The value becomes a colour int built from all of the controller's
                            // channels.
                            value = mRgbDimmerModeHelper.getRgbColorForDisplay(controller.getChannels());
                        }
                    }
                }
            }

            // Null when no registered holder has this position. The update is then lost until the
            // next bind reads the controller again.
            ItemViewHolder itemViewHolder = getViewHolderByPosition(position);

            if (itemViewHolder != null) {

                itemViewHolder.updateChannelState(isActive, value);
            }
        }

        /**
         * Returns the first match in insertion order, so a registered holder that is still unbound
         * can answer for position 0.
         */
        private ItemViewHolder getViewHolderByPosition(int position)    {

            synchronized (ITEM_VIEW_HOLDERS) {

                for (ItemViewHolder holder : ITEM_VIEW_HOLDERS) {

                    if (holder.itemPosition == position) {
                        return holder;
                    }
                }
            }

            return null;
        }

        /**
         * Linear search; Integer.equals with the autoboxed argument compares values and returns
         * the first index found.
         */
        private int getItemPosition(int channelNumber) {

            for (int i = 0; i < ITEMS.size(); i ++) {

                if (ITEMS.get(i).equals(channelNumber)) {
                    return i;
                }
            }

            return NUMBER_UNDEFINED;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            final TextView tvChannelName;
            final TextView tvChannelValue;
            final ImageView ivChannelValueDimmer;
            final ImageView ivChannelValueRgb;
            final View ivChannelValueContainer;

            final View itemView;

            /**
             * Position from the last bind; 0 before the first one. Volatile makes a write in one
             * thread visible to reads in another.
             */
            volatile int itemPosition;

            ItemViewHolder(View itemView) {
                super(itemView);

                tvChannelName = itemView.findViewById(R.id.channels_group_rgb_dimmers_name);
                tvChannelValue = itemView.findViewById(R.id.channels_group_rgb_dimmers_value);
                ivChannelValueDimmer = itemView.findViewById(R.id.channels_group_rgb_dimmers_value_image);

                ivChannelValueRgb = itemView.findViewById(R.id.iv_channels_group_rgb_dimmers_value);
                ivChannelValueContainer = itemView.findViewById(R.id.iv_channels_group_rgb_dimmers_value_container);

                this.itemView = itemView;
            }

            /**
             * Sets channel state
             */

            void updateChannelState(boolean isActive, int value) {

                // When the controller or helper is missing, or the mode is neither dimmers nor
                // RGB, the tile is left as it was.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                if (controller != null && mRgbDimmerModeHelper != null) {

                    if (mRgbDimmerModeHelper.isDimmersMode(controller.getParameters())) {

                        updateChannelState_DimmerMode(isActive, value);
                    }
                    else if (mRgbDimmerModeHelper.isRgbMode(controller.getParameters())) {

                        updateChannelState_RgbMode(isActive, value);
                    }
                }
            }

            private void updateChannelState_DimmerMode(boolean isActive, int value) {

                int channelNumber = getChannelNumber();
                // Example: a channel missing at bind time gets VALUE_UNDEFINED, so the whole tile
                // collapses.
                boolean isDataUndefined = channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED ||
                        value == ChannelsHelper.VALUE_UNDEFINED;

                if (isDataUndefined) {

                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                    ivChannelValueDimmer.setVisibility(View.GONE);
                    ivChannelValueContainer.setVisibility (View.GONE);
                } else {

                    tvChannelName.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.VISIBLE);
                    ivChannelValueDimmer.setVisibility(View.VISIBLE);
                    // The swatch container is hidden in every dimmer-mode outcome.
                    ivChannelValueContainer.setVisibility (View.GONE);

                    // Depends only on isActive, not on the value.
                    int colorText = getTextColor(isActive);
                    tvChannelValue.setTextColor(colorText);

                    String channelValue = mapChannelValue(isActive, value);
                    tvChannelValue.setText(channelValue);

                    updateChannelState_Image(isActive, value);
                }
            }

            private void updateChannelState_Image(boolean isActive, int newValue) {

                Drawable drawable = getValueDrawable(isActive, newValue);

                ivChannelValueDimmer.setImageDrawable(drawable);
            }

            /**
             * Inactive always means the disabled icon. When active, 0 gives the inactive icon and
             * any other value, even one above 100, gives the active icon.
             */
            private Drawable getValueDrawable(boolean isActive, int value) {

                if (!isActive) {

                    return mDrDisable;
                }

                return (value == 0) ? mDrInactive : mDrActive;
            }

            private void updateChannelState_RgbMode(boolean isActive, int value) {

                int channelNumber = getChannelNumber();
                boolean isDataUndefined = channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED ||
                        value == ChannelsHelper.VALUE_UNDEFINED;

                if (isDataUndefined) {

                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                    ivChannelValueDimmer.setVisibility(View.GONE);
                    ivChannelValueContainer.setVisibility (View.GONE);
                }
                else if (mRgbDimmerModeHelper.isRgbChannel(channelNumber)
                        && channelNumber != mRgbDimmerModeHelper.getChannelNumberRed()) {

                    //RGB channel but not the Red button. Not used in this mode
                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                    ivChannelValueDimmer.setVisibility(View.GONE);
                    ivChannelValueContainer.setVisibility (View.GONE);
                }
                else if (channelNumber == mRgbDimmerModeHelper.getChannelNumberRed()) {

                    //this is the RGB button, it displays the color
                    tvChannelName.setVisibility(View.GONE);
                    tvChannelValue.setVisibility(View.GONE);
                    ivChannelValueDimmer.setVisibility(View.GONE);
                    ivChannelValueContainer.setVisibility(View.VISIBLE);
                    // In this branch the value is taken as a colour int rather than a percent.
                    ivChannelValueRgb.setBackgroundColor(value);
                }
                else //display as usual, non-RGB channel
                {
                    // Non-RGB channels in RGB mode are drawn exactly as in dimmer mode.
                    tvChannelName.setVisibility(View.VISIBLE);
                    tvChannelValue.setVisibility(View.VISIBLE);
                    ivChannelValueDimmer.setVisibility(View.VISIBLE);
                    ivChannelValueContainer.setVisibility (View.GONE);

                    int colorText = getTextColor(isActive);
                    tvChannelValue.setTextColor(colorText);

                    String channelValue = mapChannelValue(isActive, value);
                    tvChannelValue.setText(channelValue);

                    updateChannelState_Image(isActive, value);
                }
            }

            private int getTextColor(boolean isActive) {

                if (!isActive) {

                    return mTextColorDisable;
                }

                // Active tiles use the colour named inactive, whatever the value.
                return mTextColorInactive;
            }

            /**
             * Example: active and 57 gives "57%"; active and 150 gives ""; inactive gives "" for
             * any value.
             */
            private String mapChannelValue(boolean isActive, int value) {

                if (!isActive || value == ChannelsHelper.VALUE_UNDEFINED) {

                    return "";
                }

                if (value > 100) {

                    return "";
                }

                return value + "%";
            }

            private int getChannelNumber() {

                // Needs itemPosition to be a valid index into ITEMS; during a bind any exception
                // is caught and logged further up.
                synchronized (ITEMS) {

                    return ITEMS.get(itemPosition);
                }
            }

            void updatePositionAndSetItemDataByPosition(int position) {
                this.itemPosition = position;

                // A failed redraw is only logged, so the bind completes and the tile can be left
                // partly updated.
                try {

                    initViews();
                }
                catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
                }
            }

            private void initViews() {

                //needed only to get necessary data
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                // Without a controller a recycled tile keeps content drawn for its previous
                // position.
                if (controller == null) {

                    return;
                }

                initChannelName();
                initChannelValue(controller);
            }

            /**
             * Runs before initChannelValue, whose updateChannelState sets the visibility of the
             * name view, so the final visibility is decided there.
             */
            private void initChannelName() {

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

                if (controller != null && mRgbDimmerModeHelper != null) {

                    if (mRgbDimmerModeHelper.isDimmersMode(controller.getParameters())) {

                        initChannelName_DimmerMode();
                    }
                    else if (mRgbDimmerModeHelper.isRgbMode(controller.getParameters())) {

                        initChannelName_RgbMode();
                    }
                }
            }

            private void initChannelName_DimmerMode() {

                int channelNumber = getChannelNumber(); //get number of the channel
                if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {

                    tvChannelName.setText("");
                    // Hiding here can be reversed by the value redraw that follows in initViews.
                    tvChannelName.setVisibility(View.GONE);
                    return;
                }

                Controller ctrl = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (ctrl == null) {

                    return; //controller was not found in the controllers list
                }

                Channel channel = ctrl.getChannel(channelNumber); //get channel
                if (channel == null) {

                    tvChannelName.setText("");
                    tvChannelName.setVisibility(View.GONE);
                    return;
                }

                // Sets only the text; visibility comes from the value redraw.
                tvChannelName.setText(channel.getName());
            }

            private void initChannelName_RgbMode() {

                int channelNumber = getChannelNumber(); //get number of the channel
                // Every RGB channel gets a blank, hidden name, including red, whose tile shows
                // only the swatch.
                if (channelNumber != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED &&
                        mRgbDimmerModeHelper.isRgbChannel(channelNumber)) { //this is RGB channel. Not used in this mode

                    tvChannelName.setText("");
                    tvChannelName.setVisibility(View.GONE);
                    return;
                }

                initChannelName_DimmerMode();
            }

            private void initChannelValue(Controller ctrl) {

                if (mRgbDimmerModeHelper == null) {

                    return;
                }

                // ctrl is non-null because initViews returns early when the controller is missing.
                if (mRgbDimmerModeHelper.isDimmersMode(ctrl.getParameters())) {

                    initChannelValue_DimmersMode(ctrl);
                } else if (mRgbDimmerModeHelper.isRgbMode(ctrl.getParameters())) {

                    initChannelValue_RgbMode(ctrl);
                }
            }

            private void initChannelValue_DimmersMode(Controller ctrl) {

                Channel channel = ctrl.getChannel(getChannelNumber()); //get channel
                // A missing channel yields VALUE_UNDEFINED, which hides the whole tile.
                int value = channel == null ? ChannelsHelper.VALUE_UNDEFINED :
                        ChannelsHelper.getChannelValueAsInteger(channel);

                // Unlike pushed updates, a bind uses the controller's real activity state.
                boolean isControllerActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);

                updateChannelState(isControllerActive, value);
            }

            private void initChannelValue_RgbMode(Controller ctrl) {

                int channelNumber = getChannelNumber(); //get number of the channel
                // This test runs before the undefined-number check, so an undefined number that is
                // not an RGB channel is drawn on the dimmer path.
                if (!mRgbDimmerModeHelper.isRgbChannel(channelNumber)) { //this is a usual channel - display as usual dimmer channel

                    initChannelValue_DimmersMode(ctrl);
                    return;
                }

                if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {

                    return; //error
                }

                if (channelNumber != mRgbDimmerModeHelper.getChannelNumberRed()) {

                    // The tiles of the other RGB channels are not redrawn at bind, so apart from
                    // the name they keep their earlier view state until a pushed update hides
                    // them.
                    return; //in RGB mode only the Red button shows a value
                }

                boolean isControllerActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);

                // The red tile's swatch shows the colour composed from the controller's current
                // channels.
                updateChannelState(isControllerActive, mRgbDimmerModeHelper.getRgbColorForDisplay(ctrl.getChannels()));
            }
        }
    }
}
