/*
 * Feeds a RecyclerView with RF/IR channel groups, where a group with one channel shows as a single
 * button and a larger group shows as a named console of up to four channel views. Two lists are
 * kept in the same order: one of group keys and one of the groups themselves, plus a set of live
 * view holders, each tagged with the position it shows. Channel-state updates by group key use
 * that position to change the on-screen row directly, without rebinding it. Drag moves swap both
 * lists one step at a time and report each step to the listener. Removal is split:
 * removeChannelGroup drops the group and onItemDismiss drops the key.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.rf_ir;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperAdapter;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperViewHolder;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RfIrItemsListAdapter extends RecyclerView.Adapter<RfIrItemsListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {
    private static final String TAG = "1m_c"+RfIrItemsListAdapter.class.getSimpleName();
    private static final String TAG_LOG = "c"+RfIrItemsListAdapter.class.getSimpleName()+" ";

    /**
     * Returned by getItemPositionByGroupKey when no key matches, so callers test for a negative
     * position.
     */
    private static final int NUMBER_UNDEFINED = -1;

    private LinearLayout.LayoutParams mLpForItemView;
    private int mMarginS;
    private int mPaddingM;
    private int mPaddingS;

    private RfItemViewListener mListener;

    public static final int ITEM_TYPE_BUTTON  = 0;
    public static final int ITEM_TYPE_CONSOLE = 1;

    /**
     * Groups in display order. Index i must hold the group whose key is at index i of
     * KEYS_OF_CHANNELS_GROUPS, since positions found in the key list are used to index this one.
     */
    private final ArrayList<ChannelsGroup> ITEMS =new ArrayList<>();
    /**
     * Holders that have been created or bound, each carrying its itemPosition. Insertion order is
     * kept, so a lookup by position returns the earliest added holder that matches.
     */
    private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS =new LinkedHashSet<>();
    private final List<String> KEYS_OF_CHANNELS_GROUPS = new ArrayList<>();

    /**
     * Both lists are copied element by element into the adapter's own lists, so later changes to
     * the caller's lists are not seen here.
     */
    public RfIrItemsListAdapter(List<String> keysOfChannelsGroups, ArrayList<ChannelsGroup> channelsGroups, RfItemViewListener rfItemViewListener) {
        KEYS_OF_CHANNELS_GROUPS.addAll(keysOfChannelsGroups);

        synchronized (ITEMS) {
            ITEMS.clear();
            ITEMS.addAll(channelsGroups);
        }

        mListener =rfItemViewListener;

        initObjects();
    }

    private void initObjects() {
        initLayoutParams();
    }

    /**
     * A single LayoutParams instance is built once and set on every inflated row, giving each row
     * full width, wrapped height and a bottom gap of layout_margin_s.
     */
    private void initLayoutParams() {
        mMarginS =(int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);
        mPaddingM =(int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);
        mPaddingS =(int) AppCore.getContext().getResources().getDimension(R.dimen.padding_s);

        mLpForItemView =new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mLpForItemView.setMargins(0,0,0,mMarginS);
    }

    @Override
    public int getItemViewType(int position) {
        synchronized (ITEMS) {
            ChannelsGroup channelsGroup = ITEMS.get(position);
            if (channelsGroup != null && channelsGroup.channels.size() > 1)
                return ITEM_TYPE_CONSOLE;
            else
                return ITEM_TYPE_BUTTON;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_of_rf_channels, parent, false);

        decorItemView(v);

        ItemViewHolder itemViewHolder = new ItemViewHolder(v);

        synchronized (ITEM_VIEW_HOLDERS) {
            ITEM_VIEW_HOLDERS.add(itemViewHolder);
        }

        return itemViewHolder;
    }

    private void decorItemView(View view) {
        view.setLayoutParams(mLpForItemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        removeExistViewHoldersWithThisPositionExceptThisOne(position,holder);

        synchronized (ITEM_VIEW_HOLDERS) {
            if (!ITEM_VIEW_HOLDERS.contains(holder))
                ITEM_VIEW_HOLDERS.add(holder);
        }
        holder.updatePositionAndSetItemDataByPosition(position);
    }

    /**
     * Matches are collected into a separate set and removed after the loop ends, because removing
     * from the set while its iterator is walking it would throw ConcurrentModificationException.
     */
    private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder currentItemViewHolder) {
        Set<ItemViewHolder> holdersToRemove =new HashSet<>();
        synchronized (ITEM_VIEW_HOLDERS) {
            Iterator<ItemViewHolder> it = ITEM_VIEW_HOLDERS.iterator();
            while (it.hasNext()) {
                ItemViewHolder exist = it.next();
                if (exist.itemPosition == position
                        && !exist.equals(currentItemViewHolder))
                {
                    holdersToRemove.add(exist);
                }
            }
            ITEM_VIEW_HOLDERS.removeAll(holdersToRemove);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Only the key goes here: RfIrView calls removeChannelGroup first, which takes the group
        // out of ITEMS.
        KEYS_OF_CHANNELS_GROUPS.remove(position);
        // The range change rebinds rows from the removed position onward, so each shifted holder
        // gets its new itemPosition.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,KEYS_OF_CHANNELS_GROUPS.size());
    }

    @Override
    public synchronized boolean onItemMove(int fromPosition, int toPosition) {
        // Moves of more than one slot are split into single swaps. This keeps the adjacent-swap
        // logic and the holder position swap correct for every intermediate pair.
        if (Math.abs(fromPosition - toPosition) > 1)
            onItemMovedBySeveralPosition(fromPosition,toPosition);
        else
            onItemMovedByOnePosition(fromPosition,toPosition);
        // Always accepts the move.
        return true;
    }

    // Moves the item one position at a time towards toPosition
    private void onItemMovedBySeveralPosition(int fromPosition, int toPosition) {
        // Worked example: from 5 to 2 gives moveSteps 3, so the swaps are 5→4, 4→3 and 3→2. From 1
        // to 4 gives moveSteps -3, and the negative step walks up: 1→2, 2→3, 3→4. The listener is
        // notified once for each swap.
        int moveSteps = fromPosition - toPosition;
        for (int i = 0; i < Math.abs(moveSteps); i++) {
            int step = moveSteps > 0 ? i : -i;
            int currentFromPosition = fromPosition - step;
            int currentToPosition = moveSteps > 0 ? currentFromPosition - 1 : currentFromPosition + 1;
            onItemMovedByOnePosition(currentFromPosition,currentToPosition);
        }
    }

    private void onItemMovedByOnePosition(int fromPosition, int toPosition) {
        // Both lists are swapped at the same indices so key i and group i stay paired.
        Collections.swap(KEYS_OF_CHANNELS_GROUPS, fromPosition, toPosition);
        synchronized (ITEMS) {
            Collections.swap(ITEMS, fromPosition, toPosition);
        }
        // Holder tags are exchanged before notifying, so a state update arriving by key during the
        // animation reaches the holder now showing that group.
        swapPositionInViewHolders(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        if (mListener != null)
            mListener.onItemMove(fromPosition, toPosition);
    }

    private void swapPositionInViewHolders(int fromPosition, int toPosition) {
        // Both holders are looked up before either tag changes. Otherwise the second lookup would
        // find the first holder under its new tag.
        ItemViewHolder fromVh = getViewHolderByPosition(fromPosition);
        ItemViewHolder toVh = getViewHolderByPosition(toPosition);
        if (fromVh != null)
            fromVh.itemPosition =toPosition;
        if (toVh != null)
            toVh.itemPosition =fromPosition;
    }

    @Override
    public int getItemCount() {
        // The count comes from the key list, so rows vanish only once onItemDismiss removes the
        // key.
        return KEYS_OF_CHANNELS_GROUPS.size();
    }

    /**
     * The new group is appended to both lists, so its row index is the last one.
     */
    public void addChannelGroup(ChannelsGroup newChannelsGroup) {
        KEYS_OF_CHANNELS_GROUPS.add(newChannelsGroup.key);
        synchronized (ITEMS) {
            ITEMS.add(newChannelsGroup);
        }
        notifyItemInserted(KEYS_OF_CHANNELS_GROUPS.size() - 1);

        notifyDataSetChanged();
    }

    /**
     * The group leaves ITEMS, but its key stays in the key list, so the returned value is that
     * key's current index. It is -1 if the key is unknown. onItemDismiss can then remove the key
     * at that index.
     */
    public int removeChannelGroup(String keyOfChannelsGroup) {
        removeItem(keyOfChannelsGroup);

        synchronized (KEYS_OF_CHANNELS_GROUPS) {
            for (int i = 0; i < KEYS_OF_CHANNELS_GROUPS.size(); i++) {
                if (KEYS_OF_CHANNELS_GROUPS.get(i).equals(keyOfChannelsGroup))
                {
                    return i;}
            }
            return -1;
        }
    }

    /**
     * The method returns on the first match, right after removing it. This stops the for-each loop
     * before its iterator advances over a modified list, and only the first group with that key is
     * removed.
     */
    private synchronized void removeItem(String keyOfChannelsGroup) {
        synchronized (ITEMS) {
            for (ChannelsGroup channelsGroup : ITEMS) {
                if (channelsGroup.key.equals(keyOfChannelsGroup)) {
                    ITEMS.remove(channelsGroup);
                    return;
                }
            }
        }
    }

    /**
     * The position comes from the key list and is then used to index ITEMS, which relies on the
     * two lists being aligned. An out-of-range channel index is caught and logged, and the row is
     * then still asked to update its view.
     */
    public void updateChannelState(String keyOfChannelsGroup, final int channelNumberInGroup, final int state) {
        int position = getItemPositionByGroupKey(keyOfChannelsGroup);

        if (position < 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + position+", keyOfChannelsGroup = "+keyOfChannelsGroup);
            return;
        }

        synchronized (ITEMS) {
            ChannelsGroup channelsGroup = ITEMS.get(position);
            if (channelsGroup != null) {
                try {
                    channelsGroup.channels.get(channelNumberInGroup).state =state;
                }catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() Exception = " + e+", channelNumberInGroup = "+channelNumberInGroup);
                }
            }
        }

        // Only a holder currently tagged with this position is refreshed. Off-screen rows pick up
        // the stored state when they are next bound.
        ItemViewHolder itemViewHolder = getViewHolderByPosition(position);
        if (itemViewHolder != null)
            itemViewHolder.updateChannelState(channelNumberInGroup, state);
    }

    private ItemViewHolder getViewHolderByPosition(int position) {
        synchronized (ITEM_VIEW_HOLDERS) {
            Iterator<ItemViewHolder> it = ITEM_VIEW_HOLDERS.iterator();
            while (it.hasNext()) {
                ItemViewHolder exist = it.next();
                if (exist.itemPosition == position)
                    return exist;
            }
            return null;
        }
    }

    /**
     * Linear search returning the first index whose key is equal. On a miss it logs every key
     * before returning NUMBER_UNDEFINED.
     */
    private int getItemPositionByGroupKey(String keyOfChannelsGroup) {
        for (int i = 0; i < KEYS_OF_CHANNELS_GROUPS.size(); i++) {
            if (KEYS_OF_CHANNELS_GROUPS.get(i).equals(keyOfChannelsGroup))
                return i;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemPositionByGroupKey() RETURN -1, groupKey = " + keyOfChannelsGroup+", KEYS_OF_CHANNELS_GROUPS = "+Arrays.toString(KEYS_OF_CHANNELS_GROUPS.toArray()));
        return NUMBER_UNDEFINED;
    }

    /**
     * One row. It holds the group-name label, the container that styles the row as a button or a
     * console, and four fixed channel slots that map to channel indexes 0 to 3.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        final TextView tvGroupName;
        final View itemView;
        /**
         * Volatile because the adapter rewrites it during moves and binds, while lookups by
         * position read it under the holder-set lock.
         */
        volatile int itemPosition;
        final View vChannel1;
        final View vChannel2;
        final View vChannel3;
        final View vChannel4;

        final View vItemContainer;

        ItemViewHolder(View v) {
            super(v);
            tvGroupName =v.findViewById(R.id.rf_channels_group_item_name);

            itemView =v;

            vItemContainer =v.findViewById(R.id.rf_channels_console_container);

            vChannel1 =v.findViewById(R.id.rf_channels_group_item_channel1);
            vChannel2 =v.findViewById(R.id.rf_channels_group_item_channel2);
            vChannel3 =v.findViewById(R.id.rf_channels_group_item_channel3);
            vChannel4 =v.findViewById(R.id.rf_channels_group_item_channel4);
        }

        /**
         * A channel is enabled unless its state is STATE_DISABLE, and activated only for
         * STATE_ENABLE_ACTIVE. Indexes outside 0 to 3 have no view and are only logged.
         */
        void updateChannelState(int channelNumberInGroup, int state) {
            View channelView = getViewOfChannel(channelNumberInGroup);
            if (channelView != null) {
                channelView.setEnabled(state != ChannelsHelper.STATE_DISABLE);
                channelView.setActivated(state == ChannelsHelper.STATE_ENABLE_ACTIVE);
            }else{
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, channelView == NULL, channelNumberInGroup = " + channelNumberInGroup);
            }
        }

        void updatePositionAndSetItemDataByPosition(final int position) {
            // The position is stored before initViews, which reads itemPosition to find the group.
            // Any exception during drawing is logged so that binding does not throw.
            itemPosition =position;

            try {
                initViews();
            }catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
            }
        }

        private void initViews() {
            ChannelsGroup channelsGroup;
            int itemsSize;
            synchronized (ITEMS) {
                channelsGroup = ITEMS.get(itemPosition);
                itemsSize = ITEMS.size();
            }
            if (channelsGroup == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViews() RETURN, channelsGroup == NULL, itemPosition = " + itemPosition+", ITEMS.size = "+itemsSize);
                return;
            }

            initViewOfGroupName(channelsGroup);

            ControllerHelperRfIrBase controllerHelper = ChannelsGroupHelper.getRfIrControllerHelperByControllerOfFirstChannel(channelsGroup);
            // The number of slots visited is the larger of the controller's RF and IR group
            // limits. Slots past the group's size are hidden, and slots past index 3 return no
            // view and are skipped. Example: a limit of 4 with a 2-channel group shows slots 0 and
            // 1 and hides 2 and 3.
            int maxChannels = controllerHelper.getMaxCountOfChannelsGroupRf() > controllerHelper.getMaxCountOfChannelsGroupIr()
                    ? controllerHelper.getMaxCountOfChannelsGroupRf() : controllerHelper.getMaxCountOfChannelsGroupIr();

            for (int i = 0; i < maxChannels; i++) {
                initViewOfChannel(channelsGroup, i);
            }

            decorViewOfChannelsByChannelsCount(channelsGroup.channels.size());
        }

        private void initViewOfGroupName(ChannelsGroup channelsGroup) {
            // The name is shown only for groups of two or more channels, matching the console view
            // type.
            if (channelsGroup.channels.size() < 2)
                tvGroupName.setVisibility(View.GONE);
            else {
                tvGroupName.setVisibility(View.VISIBLE);
                tvGroupName.setText(channelsGroup.name);
            }
        }

        private void decorViewOfChannelsByChannelsCount(int channelsCount) {
            // Only exactly one channel gets the button styling. Any other count, zero included,
            // uses the console styling.
            if (channelsCount == 1) {
                decorViewOfChannel1ForSingleChannel();
                decorConsoleContainerForSingleChannel();
            } else {
                decorViewOfChannel1ForConsole();
                decorConsoleContainerForManyChannels();
            }
        }

        private void decorViewOfChannel1ForSingleChannel() {
            try {
                // The cast requires the channel view's parent to be a ConstraintLayout. If it is
                // not, the exception is logged and the margins stay unchanged.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) vChannel1.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                vChannel1.setLayoutParams(lp);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decorViewOfChannel1ForSingleChannel() Exception = " + e);
            }
        }

        private void decorViewOfChannel1ForConsole() {
            try {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) vChannel1.getLayoutParams();
                // In a console the first channel gets layout_margin_s on its top and end sides.
                // The single-button style clears all four margins.
                lp.setMargins(0, mMarginS, mMarginS, 0);
                vChannel1.setLayoutParams(lp);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decorViewOfChannel1ForSingleChannel() Exception = " + e);
            }
        }

        private void decorConsoleContainerForSingleChannel() {
            // A single button gets padding_m horizontally and the smaller padding_s vertically, on
            // a transparent background. The many-channel style pads padding_m on all sides and
            // draws a framed background.
            vItemContainer.setPadding(mPaddingM, mPaddingS, mPaddingM, mPaddingS);
            ViewHelper.setBackground(vItemContainer, ContextCompat.getDrawable(AppCore.getContext(),R.drawable.transparent));
        }

        private void decorConsoleContainerForManyChannels() {
            vItemContainer.setPadding(mPaddingM, mPaddingM, mPaddingM, mPaddingM);
            ViewHelper.setBackground(vItemContainer, ContextCompat.getDrawable(AppCore.getContext(),R.drawable.transparent_frame_radius));
        }

        private void initViewOfChannel(ChannelsGroup channelsGroup, int channelNumberInGroup) {
            View channelView = getViewOfChannel(channelNumberInGroup);
            if (channelView == null)
                return;

            // A slot index at or beyond the channel count has no channel. For example, index 2
            // with 2 channels gives 2 < 3, so the slot is hidden.
            if (channelsGroup.channels.size() < channelNumberInGroup + 1) {
                channelView.setVisibility(View.GONE);
                return;
            }

            channelView.setVisibility(View.VISIBLE);
            ChannelData channelData = channelsGroup.channels.get(channelNumberInGroup);
            String channelName = ControllersManager.getInstance().getChannelName(channelData);

            TextView tv = (TextView) channelView;
            tv.setText(channelName);

            // Input channels are display-only and not clickable. Output channels get a click
            // listener and button styling. Any other channel has its listener cleared and is not
            // clickable.
            if (ControllersManager.getInstance().isInChannel(channelData)) {
                channelView.setClickable(false);
                setBackgroundAsInChannel(channelView);
                setTextColorAsInChannel(channelView);
            } else if (ControllersManager.getInstance().isOutChannel(channelData)) {
                channelView.setClickable(true);
                setOnClickListenerOfChannelView(channelView, channelsGroup.key, channelNumberInGroup);
                setBackgroundAsOutChannel(channelView);
                setTextColorAsOutChannel(channelView);
            } else {
                ControllersManager.getInstance().isVirtualChannel(channelData);
                channelView.setOnClickListener(null);
                channelView.setClickable(false);
            }

            // Enabled and activated follow the stored state with the same rule as
            // updateChannelState, so a rebind and a live update draw the same result.
            channelView.setEnabled(channelData.state != ChannelsHelper.STATE_DISABLE);
            channelView.setActivated(channelData.state == ChannelsHelper.STATE_ENABLE_ACTIVE);
        }

        /**
         * The listener captures the group key and the channel index rather than the row position,
         * so a click still names the right group after the row has been moved.
         */
        private void setOnClickListenerOfChannelView(View channelView, final String keyOfChannelsGroup, final int channelNumberInGroup) {
            channelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VibrateHelper.vibrateIfNecessary();

                    if (mListener != null)
                        mListener.onClickChannel(keyOfChannelsGroup,channelNumberInGroup);
                }
            });
        }

        /**
         * Maps channel indexes 0 to 3 onto the four slots. Any other index yields null, which
         * callers treat as no view.
         */
        private View getViewOfChannel(int channelNumberInGroup) {
            switch (channelNumberInGroup) {
                case 0:
                    return vChannel1;
                case 1:
                    return vChannel2;
                case 2:
                    return vChannel3;
                case 3:
                    return vChannel4;
            }
            return null;
        }

        private void setBackgroundAsOutChannel(View channelView) {
            ViewHelper.setBackground(channelView, ContextCompat.getDrawable(AppCore.getContext(),R.drawable.button_clickable));
        }

        private void setBackgroundAsInChannel(View channelView) {
            ViewHelper.setBackground(channelView, ContextCompat.getDrawable(AppCore.getContext(),R.drawable.in_channel_bg));
        }

        private void setTextColorAsInChannel(View channelView) {
            TextView tv = (TextView) channelView;
            // A ColorStateList is used, so the text color is picked from the view's current
            // states, such as enabled or activated.
            ColorStateList colorStateList = AppCore.getContext().getResources().getColorStateList(R.color.in_channel_text_color);
            tv.setTextColor(colorStateList);
        }

        private void setTextColorAsOutChannel(View channelView) {
            TextView tv = (TextView) channelView;
            int color = AppCore.getContext().getResources().getColor(R.color.text_main_light);
            tv.setTextColor(color);
        }

        @Override
        public void onItemSelected() {
            // Notifies the listener that a drag has started, then tints the whole row with the
            // accent color.
            mListener.onItemSelected();
            itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent));
        }

        @Override
        public void onItemClear() {
            // When a drag or swipe ends, the container's background and padding are restored from
            // the group's channel count.
            decorConsoleContainerByChannelsCount();
        }

        private void decorConsoleContainerByChannelsCount() {
            ChannelsGroup channelsGroup;
            synchronized (ITEMS) {
                // The group is read at the holder's current itemPosition. A single-channel group
                // gets the button container styling and any larger group gets the console styling.
                channelsGroup = ITEMS.get(itemPosition);
            }
            if (channelsGroup.channels.size() < 2)
                decorConsoleContainerForSingleChannel();
            else
                decorConsoleContainerForManyChannels();
        }
    }
}
