/*
 * Shows a roller-shutter controller as a one-row grid of up to four channel cells: open, close,
 * and any visible inputs, each with a name and a state icon. When the view is built, the channel
 * numbers are read from the controller's type into ITEMS, whose list order sets each cell's
 * position. Channel updates from outside map a channel number to its position in ITEMS. The
 * adapter then finds the bound view holder at that position and redraws its icon. The adapter
 * keeps its own set of live holders, pruned on each bind, so that each position resolves to the
 * most recently bound holder.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ControllersListChannelsGroupViewRollet extends ControllersListChannelsGroupViewBase {


    private final static String TAG = "1m_c"+ControllersListChannelsGroupViewRollet.class.getSimpleName();
    private final static String TAG_LOG = "cControllersListChannelsGroupViewRollet ";

    /**
     * Five columns hold all of at most four cells (open, close, two inputs) in one row.
     */
    private final static int GRID_COLUMNS_MAX = 5;
    /**
     * The positions of the cells in ITEMS and in the grid. The holders switch on these values to
     * choose which icon view and which drawable set to use.
     */
    private final static int INDEX_CHANNEL_OPEN = 0;
    private final static int INDEX_CHANNEL_CLOSE = 1;
    private final static int INDEX_CHANNEL_IN1 = 2;
    private final static int INDEX_CHANNEL_IN2 = 3;


    /**
     * Channel numbers in display order. An empty list means the controller was not found, so the
     * grid shows no cells.
     */
    private final ArrayList<Integer> ITEMS = new ArrayList<>();


    /**
     * Three drawable sets (lift for open, lower for close, plain for inputs), each with active,
     * inactive and disabled forms, loaded once in initDrawables().
     */
    private Drawable mDrLiftActive;
    private Drawable mDrLiftInactive;
    private Drawable mDrLiftDisable;
    private Drawable mDrLowerActive;
    private Drawable mDrLowerInactive;
    private Drawable mDrLowerDisable;
    private Drawable mDrActive;
    private Drawable mDrInactive;
    private Drawable mDrDisable;


    private ControllerIdentifier mControllerIdentifier;
    private ItemsAdapter mItemsAdapter;

    /**
     * Both stay at CHANNEL_NUMBER_UNDEFINED when the controller or its type is missing, and
     * updateChannelsState() checks for that before doing anything.
     */
    private int mChannelNumberOpen;
    private int mChannelNumberClose;


    /**
     * Sets up nothing beyond the base class: there is no layout manager, adapter or channel list.
     * Only the two-argument constructor builds them.
     */
    public ControllersListChannelsGroupViewRollet(Context context) {
        super(context);
    }


    public ControllersListChannelsGroupViewRollet(Context context, ControllerIdentifier controllerIdentifier) {
        super(context);

        setLayoutManager(createRvLayoutManager_Grid());

        // Must be set before initObjects(), because initChannelsNumbers() and every later bind
        // look up the controller by this identifier.
        mControllerIdentifier = controllerIdentifier;

        initObjects();
    }


    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }


    /**
     * The order matters: ITEMS must be filled before the adapter is attached, because
     * getItemCount() reads it, and the drawables must exist before any holder is drawn.
     */
    private void initObjects(){
        initChannelsNumbers();
        initDrawables();
        initAdapter();
    }


    /**
     * Asks the controller's type for its open, close and input channel numbers and fills ITEMS.
     * Open and close are always added, but an input is added only if the controller's helper
     * reports it as visible under the current parameters.
     */
    private void initChannelsNumbers(){

        ControllersManager controllersManager = ControllersManager.getInstance();
        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);

        if( (controller!=null)&&
            (controller.getType()!=null) ){

            mChannelNumberOpen = RolletHelper.getChannelNumber_Open(controller.getType());
            mChannelNumberClose = RolletHelper.getChannelNumber_Close(controller.getType());

            int channelNumber_In1 = RolletHelper.getChannelNumber_In1(controller.getType());
            int channelNumber_In2 = RolletHelper.getChannelNumber_In2(controller.getType());


            // Indexed adds on the list: open lands at 0 and close at 1.
            ITEMS.add(INDEX_CHANNEL_OPEN, mChannelNumberOpen);
            ITEMS.add(INDEX_CHANNEL_CLOSE, mChannelNumberClose);


            if(controller.getHelper().isChannelVisible(controller.getParameters(), channelNumber_In1)){
                ITEMS.add(INDEX_CHANNEL_IN1, channelNumber_In1);
            }
            if(controller.getHelper().isChannelVisible(controller.getParameters(), channelNumber_In2)){
                // Appended rather than placed at index 3. If input 1 is hidden, input 2 takes
                // position 2, and the holders handle positions 2 and 3 alike, so it still draws as
                // an input cell.
                ITEMS.add(channelNumber_In2);
            }

        }else{
            mChannelNumberOpen = ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
            mChannelNumberClose = ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
        }

    }


    private void initDrawables(){

        Resources r = AppCore.getContext().getResources();

        mDrLiftActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up_circle_accent, null);
        mDrLiftInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up_circle_primary_dark, null);
        mDrLiftDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up_circle_disable, null);

        mDrLowerActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down_circle_accent, null);
        mDrLowerInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down_circle_primary_dark, null);
        mDrLowerDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down_circle_disable, null);

        mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
    }


    private void initAdapter(){
        mItemsAdapter = new ItemsAdapter();
        setAdapter(mItemsAdapter);
    }


    /**
     * Redraws every cell in its disabled form, which hides both icon views, through the adapter's
     * disableChannels().
     */
    @Override
    public void disableAllItems() {
        mItemsAdapter.disableChannels();
    }


    /**
     * Ignores channels that are not in ITEMS. For example, with ITEMS = [5, 6, 3], a batch holding
     * channels 3 and 9 updates only the cell at position 2.
     */
    @Override
    public void updateChannelsState(Collection<Channel> channels) {

        if( (mChannelNumberOpen!=ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)&&
            (mChannelNumberClose!=ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) ){

            for (Channel chan : channels) {
                if(  ITEMS.contains(chan.getNumber()) ) {
                    updateChannelState(chan);
                }
            }

        }

    }


    /**
     * The controller is treated as active here, so the icon shows inactive for value 0 and active
     * for any other value.
     */
    private void updateChannelState(Channel channel) {

        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        mItemsAdapter.updateChannelState(channel.getNumber(), true, value);

    }


    /**
     * Parameters and time do not change what this view shows, so both callbacks are left empty.
     */
    @Override
    public void updateParamsState(Collection<ControllersParameter> controllersParameters) {
    }


    @Override
    public void updateTime(long time) {
    }


    /**
     * Binds one cell per entry in ITEMS. It also keeps the set of created holders, so that an
     * update for a channel can reach the holder now showing it.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        /**
         * -1 is the "not found" position, but getItemPosition() uses the literal -1 directly
         * instead of this constant.
         */
        private final static int NUMBER_UNDEFINED = -1;

        /**
         * Holds every holder this adapter created or bound, guarded by synchronizing on the set
         * itself. A new holder has itemPosition 0 until its first bind.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.item_channels_group_rollet, parent, false);

            ItemViewHolder ivh = new ItemViewHolder(itemView);

            synchronized (ITEM_VIEW_HOLDERS) {
                ITEM_VIEW_HOLDERS.add(ivh);
            }

            return ivh;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            // This runs before itemPosition is updated below, so this holder's old position tag
            // stays in the set until the bind sets the new one.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

            synchronized (ITEM_VIEW_HOLDERS) {
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }

            holder.updatePositionAndSetItemDataByPosition(position);
        }


        /**
         * Collects the holders in a separate set and removes them after the loop, because removing
         * from a LinkedHashSet while iterating over it throws ConcurrentModificationException.
         */
        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder thisViewHolder){

            Set<ItemViewHolder> itemViewHolderSetToRemove = new HashSet<>();

            synchronized (ITEM_VIEW_HOLDERS) {

                for (ItemViewHolder itemViewHolder : ITEM_VIEW_HOLDERS) {
                    if(itemViewHolder.itemPosition == position){
                        if(!itemViewHolder.equals(thisViewHolder)) {
                            itemViewHolderSetToRemove.add(itemViewHolder);
                        }
                    }
                }

                ITEM_VIEW_HOLDERS.removeAll(itemViewHolderSetToRemove);
            }

        }


        @Override
        public int getItemCount() {
            // Synchronizes on ITEMS. Other readers of ITEMS, such as disableChannels() and
            // getItemPosition(), do not lock it.
            synchronized (ITEMS){
                return ITEMS.size();
            }
        }


        class ItemViewHolder extends RecyclerView.ViewHolder {

            /**
             * Volatile because it is read by both the update path and the binding path. It is also
             * compared against the INDEX_CHANNEL_* constants to choose the layout and icons.
             */
            volatile int itemPosition;

            final TextView tvItemName;
            final ImageView ivItemOpenCloseValue;
            final ImageView ivItemValue;

            final View itemView;


            ItemViewHolder(View itemView) {
                super(itemView);

                tvItemName = (TextView) itemView.findViewById(R.id.channels_group_rollet_channel_name);
                ivItemOpenCloseValue = (ImageView) itemView.findViewById(R.id.iv_channels_group_rollet_open_close_value);
                ivItemValue = (ImageView) itemView.findViewById(R.id.iv_channels_group_rollet_channel_value);
                this.itemView = itemView;
            }


            /**
             * When channelActive is false, both icon views are hidden and no drawable is set. When
             * it is true, the view that fits this position is shown and then given its icon.
             */
            void updateItemState(boolean channelActive, int channelValue){

                if(!channelActive){

                    ivItemOpenCloseValue.setVisibility(View.GONE);
                    ivItemValue.setVisibility(View.GONE);

                } else {

                    if( (itemPosition==INDEX_CHANNEL_OPEN)||
                        (itemPosition==INDEX_CHANNEL_CLOSE) ) {
                        ivItemOpenCloseValue.setVisibility(View.VISIBLE);
                        ivItemValue.setVisibility(View.GONE);
                    }else{
                        ivItemOpenCloseValue.setVisibility(View.GONE);
                        ivItemValue.setVisibility(View.VISIBLE);
                    }

                    ImageView imageView = getImageView();
                    // Positions above INDEX_CHANNEL_IN2 have no icon view, so nothing is drawn.
                    if(imageView==null){
                        return;
                    }

                    Drawable d = getValueDrawable(channelActive, channelValue);
                    // No drawable is found only for an unknown position. In that case the view
                    // keeps its space in the layout but shows nothing.
                    if(d==null){
                        imageView.setVisibility(View.INVISIBLE);
                    }else {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(d);
                    }

                }

            }


            private ImageView getImageView(){
                ImageView iv = null;
                switch (itemPosition){
                    case INDEX_CHANNEL_OPEN:
                    case INDEX_CHANNEL_CLOSE:
                        iv = ivItemOpenCloseValue;
                        break;
                    case INDEX_CHANNEL_IN1:
                    case INDEX_CHANNEL_IN2:
                        iv = ivItemValue;
                        break;
                }
                return iv;
            }


            /**
             * Chooses the drawable set by position: lift for open, lower for close, and the relay
             * icons for either input.
             */
            private Drawable getValueDrawable(boolean channelActive, int channelValue) {

                Drawable d = null;

                switch (itemPosition){
                    case INDEX_CHANNEL_OPEN:
                        d = getValueDrawable_Open(channelActive, channelValue);
                        break;
                    case INDEX_CHANNEL_CLOSE:
                        d = getValueDrawable_Close(channelActive, channelValue);
                        break;
                    case INDEX_CHANNEL_IN1:
                    case INDEX_CHANNEL_IN2:
                        d = getValueDrawable_DiscreteChannel(channelActive, channelValue);
                        break;
                }

                return d;
            }


            private Drawable getValueDrawable_Open(boolean channelActive, int channelValue) {

                Drawable d = null;

                if(!channelActive){
                    d = mDrLiftDisable;
                }else {
                    // Any nonzero value counts as active. For example, a value of 1 on the open
                    // cell gives mDrLiftActive, and 0 gives mDrLiftInactive.
                    d = channelValue == 0 ? mDrLiftInactive : mDrLiftActive;
                }

                return d;

            }

            private Drawable getValueDrawable_Close(boolean channelActive, int channelValue) {

                Drawable d = null;

                if(!channelActive){
                    d = mDrLowerDisable;
                }else {
                    d = channelValue == 0 ? mDrLowerInactive : mDrLowerActive;
                }

                return d;

            }

            private Drawable getValueDrawable_DiscreteChannel(boolean channelActive, int channelValue) {

                Drawable d = null;

                if(!channelActive){
                    d = mDrDisable;
                }else {
                    d = channelValue == 0 ? mDrInactive : mDrActive;
                }

                return d;

            }


            /**
             * Reads ITEMS at this holder's position and throws IndexOutOfBoundsException if the
             * position is not in the list. Binding catches and logs that.
             */
            private int getChannelNumber(){
                synchronized (ITEMS) {
                    return ITEMS.get(itemPosition);
                }
            }


            /**
             * The position is stored before initViews(), because every later step, including the
             * holder lookup inside updateChannelState(), depends on it.
             */
            void updatePositionAndSetItemDataByPosition(int position) {

                itemPosition = position;

                try {

                    initViews();

                }catch (Exception ex){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + ex);
                }
            }


            private void initViews() {

                ControllersManager controllersManager = ControllersManager.getInstance();
                Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);

                // If the controller is gone, the views keep whatever a recycled holder showed
                // before.
                if(controller==null){
                    return;
                }


                initChannelName();
                initChannelValue(controller);

            }


            /**
             * Open and close cells show only an icon. Input cells are given the channel's name
             * from the controller.
             */
            private void initChannelName() {

                switch (itemPosition){
                    case INDEX_CHANNEL_OPEN:
                    case INDEX_CHANNEL_CLOSE:
                        hideChannelName();
                        break;
                    case INDEX_CHANNEL_IN1:
                    case INDEX_CHANNEL_IN2:
                        initChannelName_DiscreteChannel();
                        break;
                }

            }


            private void initChannelName_DiscreteChannel() {

                ControllersManager controllersManager = ControllersManager.getInstance();
                Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                if(controller==null){
                    return;
                }

                Channel inChan = controller.getChannel(
                        getChannelNumber());

                if(inChan == null){
                    return;
                }

                // Only the text is set here, and visibility is left as it is.
                tvItemName.setText(inChan.getName());
            }


            private void hideChannelName() {
                tvItemName.setVisibility(View.GONE);
            }


            /**
             * Picks this cell's channel number and which icon view to show. It then reads the
             * channel's current value and the controller's active flag, and draws through the
             * adapter's updateChannelState(). That call finds the position from the channel number
             * again and resolves it to this holder, because the bind has already removed other
             * holders at this position.
             */
            private void initChannelValue(Controller controller) {

                int channelNumber = ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;

                switch (itemPosition){
                    case INDEX_CHANNEL_OPEN:
                        channelNumber = mChannelNumberOpen;
                        ivItemValue.setVisibility(View.GONE);
                        ivItemOpenCloseValue.setVisibility(View.VISIBLE);
                        break;
                    case INDEX_CHANNEL_CLOSE:
                        channelNumber = mChannelNumberClose;
                        ivItemValue.setVisibility(View.GONE);
                        ivItemOpenCloseValue.setVisibility(View.VISIBLE);
                        break;
                    case INDEX_CHANNEL_IN1:
                    case INDEX_CHANNEL_IN2:
                        channelNumber = getChannelNumber();
                        ivItemValue.setVisibility(View.VISIBLE);
                        ivItemOpenCloseValue.setVisibility(View.GONE);
                        break;
                    default:
                        return;
                }

                Channel channel = controller.getChannel(channelNumber);

                // A channel the controller does not have is drawn with VALUE_UNDEFINED rather than
                // skipped.
                int channelValue = (channel==null)? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);

                boolean controllerActive = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);

                updateChannelState(channelNumber, controllerActive, channelValue);

            }

        }
        

        /**
         * Passes inactive with value 0 for each channel in ITEMS, and updateItemState() then hides
         * both icons for each of them.
         */
        void disableChannels(){

            for (Integer channelNumber : ITEMS) {
                updateChannelState(channelNumber, false, 0);
            }

        }



        /**
         * Goes from channel number to position to holder. It logs and returns if the channel is
         * not in ITEMS, and returns without doing anything if no holder is currently bound at that
         * position.
         */
        void updateChannelState(int channelNumber, boolean controllerActive, int value) {

            int position = getItemPosition(channelNumber);
            if(position < 0){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+ "updateChannelState() RETURN, position = "+position+", channelNumber = "+channelNumber);
                return;
            }

            ItemViewHolder holder = getViewHolderByPosition(position);
            if(holder!=null) {
                holder.updateItemState(controllerActive, value);
            }


        }


        /**
         * Returns the first holder in insertion order that is tagged with this position. The
         * pruning in onBindViewHolder() keeps that to at most one bound holder per position.
         */
        private ItemViewHolder getViewHolderByPosition(int position){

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
         * A linear search for the first index in ITEMS that holds this number, or -1 if there is
         * none. For example, with ITEMS = [5, 6, 3] and channel 3 the result is 2. If open and
         * close shared a number, position 0 would always win.
         */
        private int getItemPosition(int channelNumber) {

            int position = -1;
            for (int i = 0; i < ITEMS.size(); i++) {
                if (ITEMS.get(i).equals(channelNumber)) {
                    position = i;
                    break;
                }
            }

            return position;
        }


    }

}
