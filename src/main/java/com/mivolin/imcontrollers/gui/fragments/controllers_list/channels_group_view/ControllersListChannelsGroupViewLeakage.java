/*
 * Shows a leakage controller's channels as a four-cell grid: two tap outputs and two inputs. Which
 * channel fills each input cell, and whether it is drawn as a leakage image or as counter text,
 * depends on the low two bits of the controller's mode parameter. The outer view takes channel
 * updates, keeps only the six channel numbers it knows and passes each to ItemsAdapter.
 * ItemsAdapter maps a channel number plus the mode bits to a grid position and updates the
 * ItemViewHolder bound there. Holders look up the current Controller from ControllersManager by
 * identifier when they bind and on every update. Drawables and colours are loaded before the
 * adapter is attached, because binding uses them.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.LeakageHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Mode bits select the input routing. Mode 0: in1 is leakage channel 2 and in2 is leakage channel
 * 3. Mode 1: in1 is leakage channel 2 and in2 is counter channel 9. Mode 2: in1 is counter channel
 * 9 and in2 is counter channel 11. Mode 3: updates for input channels are dropped. Tap outputs 4
 * and 5 are shown in every mode.
 */
public class ControllersListChannelsGroupViewLeakage extends ControllersListChannelsGroupViewBase {

// static =============================================================================================================
    private static final String TAG = "1m_cControllersListChannelsGroupViewLeakage";
    /**
     * Prefix for entries written to MivoLinLogWriter, so entries from this view can be found in
     * the shared log.
     */
    private static final String TAG_LOG = "cControllersListChannelsGroupViewLeakage ";

    /**
     * Adapter positions of the four grid cells. The position of an item is what holders switch on;
     * the channel number is not stored in the holder. The same index is also passed to the
     * helper's isChannelVisible for the two outputs.
     */
    private static final int CHANNEL_INDEX_OUT1 = 0;
    private static final int CHANNEL_INDEX_OUT2 = 1;
    private static final int CHANNEL_INDEX_IN1 = 2;
    private static final int CHANNEL_INDEX_IN2 = 3;

    /**
     * With five columns and four items, all cells sit in a single row.
     */
    private static final int GRID_COLUMNS_MAX = 5;

    /**
     * Shown for a calibrated tap whose converted percentage is neither fully open nor fully closed
     * nor the sensor-absent text.
     */
    private static final String VALUE_NEED_VERIFY = "!";

    /**
     * Compared by string equality with the result of
     * LeakageHelper.convertTapProgressValueToPercentageForUi, so they must match its formatting
     * exactly.
     */
    private static final String PERCENTAGE_FULL_OPEN = "100%";
    private static final String PERCENTAGE_FULL_CLOSE = "0%";

    // fields ---------------------------------------------------------------------------------------------------------
    private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();

    /**
     * Only its identifier is used. Every read goes back to ControllersManager for the current
     * instance, so a newer Controller object with the same identifier is picked up.
     */
    private Controller mController;

    private ItemsAdapter mItemsAdapter;
    /**
     * Image for leakage cells: mDrActive is used for any nonzero value, mDrInactive for zero, and
     * mDrDisable when the controller is not active.
     */
    private Drawable mDrActive;
    private Drawable mDrInactive;
    private Drawable mDrDisable;
    /**
     * mTextColorInactive is the colour used while the controller is active; mTextColorDisable is
     * used when it is not.
     */
    private int mTextColorInactive;
    private int mTextColorDisable;

    // inner classes --------------------------------------------------------------------------------------------------
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder> {

        private final static int NUMBER_UNDEFINED = -1;

        /**
         * One set of channel numbers per grid position, in position order. Its size gives the item
         * count of four. disableChannels walks every number in it, so both mode variants of each
         * input cell are covered.
         */
        private final ArrayList<Set<Integer>> ITEMS = new ArrayList<>();
        /**
         * Holders known to the adapter, used to find the holder currently showing a given
         * position. Access is guarded by synchronizing on the set itself, since updates can reach
         * getViewHolderByPosition while binding changes the set.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        /**
         * Filled once and never changed afterwards. Position 2 holds {2, 9} and position 3 holds
         * {3, 11}, the candidates for in1 and in2 across modes. In mode 1, channel 9 actually
         * routes to position 3; getItemPosition decides the real routing.
         */
        ItemsAdapter() {
            super();
            synchronized (ITEMS) {
                ITEMS.clear();

                Set<Integer> temp = new HashSet<>();
                temp.add(4);
                ITEMS.add(temp);

                temp = new HashSet<>();
                temp.add(5);
                ITEMS.add(temp);

                temp = new HashSet<>();
                temp.add(2);
                temp.add(9);
                ITEMS.add(temp);


                temp = new HashSet<>();
                temp.add(3);
                temp.add(11);
                ITEMS.add(temp);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The sensors item layout is reused. The constructor of ItemViewHolder hides its
            // text-value image, so only the name, the text value and the state image remain.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_group_sensors, parent, false);
            ItemViewHolder viewHolder= new ItemViewHolder(itemView);
            // A new holder starts with itemPosition 0, the int default, until onBindViewHolder
            // assigns it a position.
            synchronized (ITEM_VIEW_HOLDERS){
                ITEM_VIEW_HOLDERS.add(viewHolder);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // A recycled or new holder may take over a position that another registered holder
            // still claims. Dropping the others first keeps one holder per position, so
            // getViewHolderByPosition does not return a stale view.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);
            synchronized (ITEM_VIEW_HOLDERS){
                if(!ITEM_VIEW_HOLDERS.contains(holder)) ITEM_VIEW_HOLDERS.add(holder);
            }
            // Binding sets the position and reads the channel name and value straight from the
            // controller. Incoming channel updates are not replayed here.
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        /**
         * Matches are collected first and removed after the loop, because removing from a
         * LinkedHashSet while iterating it with for-each would throw
         * ConcurrentModificationException.
         */
        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder holder){
            Set<ItemViewHolder> toRemove = new HashSet<>();
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder viewHolder : ITEM_VIEW_HOLDERS) {
                    if ((viewHolder.itemPosition == position) && (!viewHolder.equals(holder))) {
                        toRemove.add(viewHolder);
                    }
                }
                ITEM_VIEW_HOLDERS.removeAll(toRemove);
            }
        }

        @Override
        public int getItemCount() {
            return ITEMS.size();
        }

        /**
         * Sends every known channel number through updateChannelState with isActive false and
         * value 0. Numbers that do not apply to the current mode are skipped there, so each
         * visible cell is switched to the disabled drawable and the undefined text.
         */
        void disableChannels() {
            synchronized (ITEMS) {
                for (Set<Integer> channelNumbers : ITEMS) {
                    for (Integer channelNumber : channelNumbers) {
                        updateChannelState(channelNumber, false, 0);
                    }
                }
            }
        }

        /**
         * Re-fetches the controller and reads the mode bits, then drops input channels not used in
         * that mode. For example, with mode bits 1 and channel 9, the check passes,
         * getItemPosition returns CHANNEL_INDEX_IN2 (3), and the holder bound at position 3
         * receives the new state. If no holder is bound to that position, the update is lost.
         */
        void updateChannelState(int channelNumber, boolean isActive, int value) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
            if (controller == null) {
                return;
            }
            // Masking to two bits keeps the result within 0..3 for the switches below, whatever
            // higher bits the mode value carries.
            byte modeBits = (byte) (ControllersParametersHelper.getModeBits(
                    ControllersParametersHelper.getValueOfModeParam(controller)) & 3);

            // skip channels that are not used in the current mode
            switch (channelNumber) {
                case 2:
                    if (modeBits != 0 && modeBits != 1) {
                        return;
                    }
                    break;
                case 3:
                    if (modeBits != 0) {
                        return;
                    }
                    break;
                case 9:
                    if (modeBits != 1 && modeBits != 2) {
                        return;
                    }
                    break;
                case 11:
                    if (modeBits != 2) {
                        return;
                    }
                    break;
            }

            // The switch above already drops mode-mismatched input channels. So a negative
            // position, and this log entry, can only come from a channel number outside 2, 3, 4,
            // 5, 9 and 11.
            int position = getItemPosition(channelNumber, modeBits);
            if (position < 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"updateChannelState() RETURN, position = "+position
                        +", channelNumber = "+channelNumber);
                return;
            }
            ItemViewHolder viewHolder = getViewHolderByPosition(position);
            if (viewHolder == null) {
                return;
            }
            viewHolder.updateChannelState(isActive, value);
        }

        /**
         * Returns the first registered holder whose itemPosition matches, in insertion order. It
         * returns null when no holder has been bound to that position yet.
         */
        private ItemViewHolder getViewHolderByPosition(int position) {
            synchronized (ITEM_VIEW_HOLDERS) {
                for (ItemViewHolder viewHolder : ITEM_VIEW_HOLDERS) {
                    if (viewHolder.itemPosition == position) {
                        return viewHolder;
                    }
                }
            }
            return null;
        }

        /**
         * The reverse of the routing the holders use through getChNumberIn1 and getChNumberIn2.
         * For example, channel 9 gives IN2 in mode 1, IN1 in mode 2 and -1 in modes 0 and 3. Any
         * channel number not listed gives -1.
         */
        private int getItemPosition(int channelNumber, int mode) {
            int inMode = mode & 3;
            switch (channelNumber) {
                case 4:
                    return CHANNEL_INDEX_OUT1;
                case 5:
                    return CHANNEL_INDEX_OUT2;
                case 2:
                    return (inMode == 0 || inMode == 1) ? CHANNEL_INDEX_IN1 : -1;
                case 3:
                    return (inMode == 0) ? CHANNEL_INDEX_IN2 : -1;
                case 9:
                    if (inMode == 1) {
                        return CHANNEL_INDEX_IN2;
                    }
                    if (inMode == 2) {
                        return CHANNEL_INDEX_IN1;
                    }
                    return -1;
                case 11:
                    return (inMode == 2) ? CHANNEL_INDEX_IN2 : -1;
                default:
                    return -1;
            }
        }

        // inner class ------------------------------------------------------------------------------------------------
        class ItemViewHolder extends RecyclerView.ViewHolder {

            final TextView tvChannelName;
            final TextView tvChannelValue;
            final ImageView ivChannelValue;

            final View itemView;

            /**
             * Written in updatePositionAndSetItemDataByPosition and read by
             * getViewHolderByPosition and by every position switch in this holder. It is volatile
             * so a write made during binding is seen by reads on other threads.
             */
            volatile int itemPosition;

            ItemViewHolder(View itemView) {
                super(itemView);
                this.tvChannelName = itemView.findViewById(R.id.channels_group_sensor_channel_name);
                this.tvChannelValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);
                this.ivChannelValue = itemView.findViewById(R.id.iv_channels_group_sensor_channel_value);

                // The text-value image view is hidden once per holder and never shown again by
                // this class.
                itemView.findViewById(R.id.iv_channels_group_sensor_channel_text_value).setVisibility(View.GONE);
                // Points to the same view as the inherited itemView field, which it shadows inside
                // this holder.
                this.itemView = itemView;
            }

            /**
             * Only the two output cells have a visibility rule; input cells keep whatever the
             * image methods set.
             */
            private void setVisibilityByParams() {
                switch (itemPosition) {
                    case CHANNEL_INDEX_OUT1:
                        setVisibilityOutChannel(CHANNEL_INDEX_OUT1);
                        break;
                    case CHANNEL_INDEX_OUT2:
                        setVisibilityOutChannel(CHANNEL_INDEX_OUT2);
                        break;
                }
            }

            /**
             * Sets the name, text and image views together to VISIBLE or INVISIBLE, as the
             * controller helper decides from the current parameters. INVISIBLE rather than GONE
             * keeps the cell's space in the grid.
             */
            private void setVisibilityOutChannel(int channelIndex) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
                if (controller == null) {
                    return;
                }
                int visibility = View.VISIBLE;
                if (!controller.getHelper().isChannelVisible(controller.getParameters(), channelIndex)) {
                    visibility = View.INVISIBLE;
                }
                tvChannelName.setVisibility(visibility);
                tvChannelValue.setVisibility(visibility);
                ivChannelValue.setVisibility(visibility);
            }


            /**
             * The order matters: the text is set first, then the image method may hide or show the
             * text. setVisibilityByParams runs last, so for output cells its VISIBLE or INVISIBLE
             * overrides the GONE that updateChannelImage gave the image view.
             */
            void updateChannelState(boolean isActive, int value) {
                updateChannelText(isActive, value);
                int textColor = getTextColor(isActive);
                tvChannelValue.setTextColor(textColor);

                String strValue = mapChannelValue(isActive, value);
                tvChannelValue.setText(strValue);

                updateChannelImage(isActive, value);

                setVisibilityByParams();
            }

            private void updateChannelText(boolean isActive, int value) {
                int textColor = getTextColor(isActive);
                tvChannelValue.setTextColor(textColor);

                String strValue = mapChannelValue(isActive, value);
                tvChannelValue.setText(strValue);
            }

            /**
             * When the controller is inactive, only the drawable is swapped; visibility is left as
             * the last active update set it. For active controllers, input cells choose between
             * image and text by mode, and output cells hide the image before setVisibilityByParams
             * runs.
             */
            private void updateChannelImage(boolean isActive, int value) {
                if (!isActive) {
                    ivChannelValue.setImageDrawable(mDrDisable);
                    return;
                }

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
                byte mode = ControllersParametersHelper.getModeBits(
                        ControllersParametersHelper.getValueOfModeParam(controller));

                switch (itemPosition) {
                    case CHANNEL_INDEX_IN1:
                        updateChannelImage_In1(value, mode);
                        break;
                    case CHANNEL_INDEX_IN2:
                        updateChannelImage_In2(value, mode);
                        break;
                    default:
                        ivChannelValue.setVisibility(View.GONE);
                }
            }

            /**
             * In modes 0 and 1, in1 shows leakage channel 2 as an image and hides its text. In
             * mode 2 it shows counter channel 9 as text. Mode 3 also falls through to text.
             */
            private void updateChannelImage_In1(int value, int mode) {
                switch (3 & mode) {
                    case 0:
                    case 1:                                  //show leakage sensor image
                        tvChannelValue.setVisibility(View.GONE);
                        ivChannelValue.setVisibility(View.VISIBLE);
                        Drawable drToLeakage = getDrawableChannelValue_Leakage(value);
                        ivChannelValue.setImageDrawable(drToLeakage);
                        break;
                    default:
                        tvChannelValue.setVisibility(View.VISIBLE);
                        ivChannelValue.setVisibility(View.GONE);
                        break;
                }
            }

            /**
             * Only mode 0 routes leakage channel 3 to in2, so only then is the image shown. Modes
             * 1 and 2 carry counter channels and show text.
             */
            private void updateChannelImage_In2(int value, int mode) {
                switch (3 & mode) {
                    case 0:                           //show leakage sensor image
                        tvChannelValue.setVisibility(View.GONE);
                        ivChannelValue.setVisibility(View.VISIBLE);
                        Drawable drToLeakage = getDrawableChannelValue_Leakage(value);
                        ivChannelValue.setImageDrawable(drToLeakage);
                        break;
                    default:
                        tvChannelValue.setVisibility(View.VISIBLE);
                        ivChannelValue.setVisibility(View.GONE);
                        break;
                }
            }


            /**
             * Zero selects the inactive drawable. Every other value, including whatever
             * ChannelsHelper.VALUE_UNDEFINED is, selects the active one.
             */
            private Drawable getDrawableChannelValue_Leakage(int value) {
                switch (value) {
                    case 0:
                        return mDrInactive;
                    default:
                        return mDrActive;
                }
            }

            private int getTextColor(boolean isActive) {
                int textColor = (!isActive ? mTextColorDisable : mTextColorInactive);
                return textColor;
            }

            /**
             * Returns the undefined-value string while the controller is inactive, and the bare
             * number when the controller can no longer be found. Otherwise the text is formatted
             * for the cell's position, using the current mode bits for the two inputs.
             */
            private String mapChannelValue(boolean isActive, int value) {
                if (!isActive) {
                    return AppCore.getContext().getString(R.string.in_channel_value_undefined);
                }

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
                if (controller == null) {
                    return String.valueOf(value);
                }

                byte modeBits = ControllersParametersHelper.getModeBits(
                        ControllersParametersHelper.getValueOfModeParam(controller));

                switch (itemPosition) {
                    case CHANNEL_INDEX_OUT1:
                        return mapChannelValue_Out1(controller, value);
                    case CHANNEL_INDEX_OUT2:
                        return mapChannelValue_Out2(controller, value);
                    case CHANNEL_INDEX_IN1:
                        return mapChannelValue_In1(value, modeBits);
                    case CHANNEL_INDEX_IN2:
                        return mapChannelValue_In2(value, modeBits);
                }
                return String.valueOf(value);
            }

            private String mapChannelValue_Out1(Controller controller, int value){
                return mapChannelValue_Tap(controller, value, 1);
            }

            private String mapChannelValue_Out2(Controller controller, int value){
                return mapChannelValue_Tap(controller, value, 2);
            }

            /**
             * Converts the raw tap value to a percentage string first. The percentage is shown
             * only for a calibrated tap whose value is not 25 or 75, and only when it reads 100%,
             * 0% or the sensor-absent text; any other percentage becomes "!". An uncalibrated tap,
             * or the values 25 and 75, gives an empty string.
             */
            private String mapChannelValue_Tap(Controller controller, int value, int tapNumber){
                String percentagesValue = LeakageHelper.convertTapProgressValueToPercentageForUi(controller,tapNumber, value);
                if(LeakageHelper.isTapCalibrated(controller.getParameters(), tapNumber)
                        && (value != 25) && (value != 75)) {
                    return (percentagesValue.equals(PERCENTAGE_FULL_OPEN) || percentagesValue.equals(PERCENTAGE_FULL_CLOSE)
                            || percentagesValue.equals(AppCore.getContext().getString(R.string.sensor_absent_value))) ? percentagesValue : VALUE_NEED_VERIFY;
                }else {
                    return "";
                }
            }

            /**
             * Matches updateChannelImage_In1: modes 0 and 1 give active or inactive text for
             * leakage, mode 2 gives counter text, and other modes give the raw number.
             */
            private String mapChannelValue_In1(int value, int mode){
                switch (3 & mode) {
                    case 0:
                    case 1:
                        return mapChannelValue_Leakage(value);
                    case 2:
                        return mapChannelValue_Counter(value);
                    default:
                        return String.valueOf(value);
                }
            }

            /**
             * Modes 1 and 2 both route a counter channel to in2 (9 and 11 respectively), so both
             * use counter formatting.
             */
            private String mapChannelValue_In2(int value, int mode){
                switch (3 & mode) {
                    case 0:
                        return mapChannelValue_Leakage(value);
                    case 1:
                        return mapChannelValue_Counter(value);
                    case 2:
                        return mapChannelValue_Counter(value);
                    default:
                        return String.valueOf(value);
                }
            }

            /**
             * Only zero reads as inactive; any other value, including an undefined one, reads as
             * active.
             */
            private String mapChannelValue_Leakage(int value){
                if (value == 0) {
                    return AppCore.getContext().getString(R.string.controllers_state_inactive);
                } else {
                    return AppCore.getContext().getString(R.string.controllers_state_active);
                }
            }

            /**
             * Formatting is delegated to ChannelsHelper with the fixed arguments 1000.0f and 3.
             */
            private String mapChannelValue_Counter(int value){
                return  ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1000.0f, 3);
            }

            /**
             * The position is stored before initViews, because every method reached from there
             * switches on itemPosition. Any exception is logged and swallowed, so a failed bind
             * leaves the cell partly filled instead of stopping the list.
             */
            void updatePositionAndSetItemDataByPosition(int position){
                itemPosition = position;
                try {
                    initViews();
                }catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"updatePositionAndSetItemDataByPosition() Exception = "+e);
                }
            }

            // initialization -----------------------------------------------------------------------------------------
            private void initViews() {
                // If the controller is gone, the holder keeps whatever a previous bind put into
                // its views.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
                if (controller == null) {
                    return;
                }
                initChannelName();
                initChannelValue(controller);
            }

            /** initialize channel name for all position **/
            private void initChannelName() {
                // The channel name is set only here, during binding. A mode change does not rename
                // a cell until it is bound again.
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mController.getIdentifier());
                if (controller == null) {
                    return;
                }
                byte modeBits = ControllersParametersHelper.getModeBits(
                        ControllersParametersHelper.getValueOfModeParam(controller));

                switch (itemPosition) {
                    case CHANNEL_INDEX_OUT1:
                        initChannelName_Out1(controller.getChannels());
                        break;
                    case CHANNEL_INDEX_OUT2:
                        initChannelName_Out2(controller.getChannels());
                        break;
                    case CHANNEL_INDEX_IN1:
                        initChannelName_In1(controller.getChannels(), modeBits);
                        break;
                    case CHANNEL_INDEX_IN2:
                        initChannelName_In2(controller.getChannels(), modeBits);
                        break;
                    default:
                        tvChannelName.setVisibility(View.GONE);

                }
            }

            /**
             * On any exception the name is cleared and the error logged, so the cell never shows a
             * name left from another position.
             */
            private void initChannelName_Out1(Collection<Channel> channels){
                try {
                    String channel1Text = getNameOfTapChannel(channels, 1);
                    tvChannelName.setText(channel1Text);
                }catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initChannelName_Out1() Exception = "+e);
                    tvChannelName.setText("");
                }
            }

            private void initChannelName_Out2(Collection<Channel> channels){
                try {
                    String channel1Text = getNameOfTapChannel(channels, 2);
                    tvChannelName.setText(channel1Text);
                }catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initChannelName_Out2() Exception = "+e);
                    tvChannelName.setText("");
                }
            }

            /**
             * The name comes from channel 0 for tap 1 and channel 1 for any other tap, while the
             * tap values are read from channels 4 and 5. A missing channel or empty name falls
             * back to the tap label plus the number, e.g. the label followed by " 2" for tap 2.
             */
            private String getNameOfTapChannel(Collection<Channel> channels, int tapNumber){
                Channel chOut = ChannelsHelper.getChannelByNumb(channels, (tapNumber == 1) ? 0 : 1);
                String whOutText;
                if (chOut != null && !chOut.getName().equals("")) {
                    whOutText = chOut.getName();
                } else {
                    whOutText = AppCore.getContext().getString(R.string.controllers_channel_tap)+" "+tapNumber;
                }
                return whOutText;
            }

            private void initChannelName_In1(Collection<Channel> channels, int mode){
                try {
                    // getChNumberIn1 gives channel 9 in mode 2 and channel 2 otherwise, mode 3
                    // included. A missing channel or empty name falls back to the in1 label.
                    Channel breakerSensorChannel = ChannelsHelper.getChannelByNumb(channels, getChNumberIn1(mode));
                    String channel1Text;
                    if (breakerSensorChannel != null && !breakerSensorChannel.getName().equals("")) {
                        channel1Text = breakerSensorChannel.getName();
                    } else {
                        channel1Text = AppCore.getContext().getString(R.string.controllers_channel_in1);
                    }

                    tvChannelName.setText(channel1Text);
                }catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initChannelName_In1() Exception = "+e);
                    tvChannelName.setText("");
                }
            }

            private void initChannelName_In2(Collection<Channel> channels, int mode){
                try {
                    int chNumberIn2 = getChNumberIn2(mode);
                    // In mode 3 there is no in2 channel, so the lookup is skipped and the in2
                    // label is used.
                    Channel breakerSensorChannel = (chNumberIn2 == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) ?
                            null :
                            ChannelsHelper.getChannelByNumb(channels, chNumberIn2);
                    String channel2Text;
                    if (breakerSensorChannel != null && !breakerSensorChannel.getName().equals("")) {
                        channel2Text = breakerSensorChannel.getName();
                    } else {
                        channel2Text = AppCore.getContext().getString(R.string.controllers_channel_in2);
                    }

                    tvChannelName.setText(channel2Text);
                }catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initChannelName_In2() Exception = "+e);
                    tvChannelName.setText("");
                }
            }

            /**
             * Maps mode bits to the channel feeding in2: 0 gives 3, 1 gives 9, 2 gives 11. Mode 3
             * gives CHANNEL_NUMBER_UNDEFINED.
             */
            private int getChNumberIn2(int mode) {
                switch (mode & 3) {
                    case 0:
                        return 3;
                    case 1:
                        return 9;
                    case 2:
                        return 11;
                }
                return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
            }

            private void initChannelValue(Controller controller) {
                int chValue = getChannelValue(controller);
                // Whether the controller counts as active is asked from ControllersManager at bind
                // time. That flag chooses between normal display and the disabled look.
                updateChannelState(ControllersManager.getInstance().isControllerActive(mController.getIdentifier()), chValue);
            }

            /**
             * Output cells read their tap channel, and input cells read the channel that matches
             * the mode. A position outside 0..3 yields ChannelsHelper.CHANNEL_NUMBER_UNDEFINED.
             */
            private int getChannelValue(Controller controller) {
                byte modeBits = ControllersParametersHelper.getModeBits(
                        ControllersParametersHelper.getValueOfModeParam(controller));
                switch (itemPosition) {
                    case CHANNEL_INDEX_OUT1:
                    case CHANNEL_INDEX_OUT2:
                        return getChannelValue_TimeTap(controller);
                    case CHANNEL_INDEX_IN1:
                        return getChannelValue_In1(controller, modeBits);
                    case CHANNEL_INDEX_IN2:
                        return getChannelValue_In2(controller, modeBits);
                }
                return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
            }

            /**
             * Reads channel 4 or 5 through getChannelNumber and yields VALUE_UNDEFINED if the
             * controller has no such channel.
             */
            private int getChannelValue_TimeTap(Controller controller){
                Channel chOut = controller.getChannel(getChannelNumber(controller));
                return chOut==null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(chOut);
            }

            private int getChannelNumber(Controller controller) {
                byte mode = ControllersParametersHelper.getModeBits(
                        ControllersParametersHelper.getValueOfModeParam(controller));
                switch (itemPosition) {
                    case CHANNEL_INDEX_OUT1:
                        return 4;
                    case CHANNEL_INDEX_OUT2:
                        return 5;
                    case CHANNEL_INDEX_IN1:
                        return getChNumberIn1(mode);
                    case CHANNEL_INDEX_IN2:
                        return getChNumberIn2(mode);

                }
                return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
            }

            /**
             * For in1, modes 0 and 1 read leakage channel 2 and mode 2 reads counter channel 9.
             * Mode 3 yields VALUE_UNDEFINED.
             */
            private int getChannelValue_In1(Controller controller, int mode){
                switch (mode & 3) {
                    case 0:
                    case 1:
                        return getChannelValue_Leakage1(controller);
                    case 2:
                        return getChannelValue_Counter1(controller);
                }
                return ChannelsHelper.VALUE_UNDEFINED;
            }

            /**
             * For in2, mode 0 reads channel 3, mode 1 reads channel 9 and mode 2 reads channel 11,
             * the same routing as getChNumberIn2. Mode 3 yields VALUE_UNDEFINED.
             */
            private int getChannelValue_In2(Controller controller, int mode){
                switch (mode & 3) {
                    case 0:
                        return getChannelValue_Leakage2(controller);
                    case 1:
                        return getChannelValue_Counter1(controller);
                    case 2:
                        return getChannelValue_Counter2(controller);
                }
                return ChannelsHelper.VALUE_UNDEFINED;
            }

            /**
             * Each of the four readers fetches one fixed channel from the controller and gives
             * VALUE_UNDEFINED if it is absent.
             */
            private int getChannelValue_Leakage1(Controller controller){
                Channel chOut = controller.getChannel(2);
                return chOut==null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(chOut);
            }

            private int getChannelValue_Leakage2(Controller controller){
                Channel chOut = controller.getChannel(3);
                return chOut==null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(chOut);
            }

            private int getChannelValue_Counter1(Controller controller){
                Channel chOut = controller.getChannel(9);
                return chOut==null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(chOut);
            }

            private int getChannelValue_Counter2(Controller controller){
                Channel chOut = controller.getChannel(11);
                return chOut==null ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(chOut);
            }

            /**
             * Mode 2 moves counter channel 9 into in1. Every other mode, including 3, names in1
             * after channel 2.
             */
            private int getChNumberIn1(int mode){
                return ((mode & 3) == 2) ? 9 : 2;
            }

        }
    }

// constructors =======================================================================================================
    public ControllersListChannelsGroupViewLeakage(Context context) {
        // Only the base view is set up: no layout manager, controller or adapter is assigned, so
        // mController and mItemsAdapter stay null.
        super(context);
    }

    public ControllersListChannelsGroupViewLeakage(Context context, Controller controller) {
        super(context);

        // The layout manager is set before the adapter is attached, so the grid layout applies
        // from the first layout pass.
        setLayoutManager(createRvLayoutManager_Grid());

        // Must be set before initAdapter, because binding looks the controller up by this object's
        // identifier.
        mController = controller;

        // Incoming channels are filtered against this list: the two tap outputs, then the input
        // candidates 2, 3, 9 and 11.
        CHANNELS_NUMBERS.add(4);
        CHANNELS_NUMBERS.add(5);
        CHANNELS_NUMBERS.add(2);
        CHANNELS_NUMBERS.add(3);
        CHANNELS_NUMBERS.add(9);
        CHANNELS_NUMBERS.add(11);

        // Drawables and colours are loaded before the adapter exists, because the first bind
        // already reads them.
        initObjects();
        initAdapter();
    }

// public =============================================================================================================
    @Override
    public void disableAllItems() {
        // Delegates to the adapter, which routes each channel with isActive false and value 0.
        mItemsAdapter.disableChannels();
    }
    @Override
    public void updateChannelsState(Collection<Channel> channels) {
        // Channels whose numbers are not in CHANNELS_NUMBERS are skipped here. Input channels that
        // do not apply to the current mode are dropped later, in the adapter.
        for (Channel channel : channels) {
            if (!CHANNELS_NUMBERS.contains(channel.getNumber())) {
                continue;
            }
            // Every forwarded channel is marked active; this path never shows the disabled look.
            updateChannelState(channel, channels);
        }
    }

// private ============================================================================================================
    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
        // The grid uses the application context from AppCore rather than this view's context.
        return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
    }

    // objects initialization -----------------------------------------------------------------------------------------
    private void initObjects() {
        initDrawables();
        initColors();
    }

    private void initDrawables() {
        // Vector drawables are built once and shared by all holders, so every cell showing the
        // same state uses the same Drawable instance.
        mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
        mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
        mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
    }

    private void initColors() {
        // Colours are resolved through the application context once here, so holders do not look
        // them up on every update.
        mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    /**
     * ItemsAdapter fills its fixed item list in its constructor, so the item count is four as soon
     * as it is attached.
     */
    private void initAdapter() {
        mItemsAdapter = new ItemsAdapter();
        setAdapter(mItemsAdapter);
    }

    // update channel state -------------------------------------------------------------------------------------------
    private void updateChannelState(Channel channel, Collection<Channel> channels) {
        // The value is looked up again by number in the same collection rather than read from the
        // passed channel. The adapter then picks the cell from that number and the current mode.
        int channelValue = getValueOfChannel(channel.getNumber(), channels);
        mItemsAdapter.updateChannelState(channel.getNumber(), true, channelValue);
    }

    /**
     * A missing channel gives ChannelsHelper.VALUE_UNDEFINED, which the leakage formatting shows
     * as active and the image as the active drawable.
     */
    private int getValueOfChannel(int channelNumber, Collection<Channel> channels) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        return (channel == null) ?
                ChannelsHelper.VALUE_UNDEFINED :
                ChannelsHelper.getChannelValueAsInteger(channel);
    }

    /**
     * Parameter changes trigger nothing here. Mode-dependent routing is read again on each channel
     * update, but cell names only change when a holder is bound again.
     */
    @Override
    public void updateParamsState(Collection<ControllersParameter> parameters) {
    }
    /**
     * Time updates are ignored; no cell shows time.
     */
    @Override
    public void updateTime(long time) {
    }
}
