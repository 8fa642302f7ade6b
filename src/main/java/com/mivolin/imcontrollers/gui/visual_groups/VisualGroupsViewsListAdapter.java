/*
 * Feeds a RecyclerView with visual-group rows, keeping two parallel lists in step: group keys,
 * which set the item count and the lookups by key, and the matching UI data used to fill each row.
 * Every holder created or bound is kept in a set together with the position it last showed. That
 * lets a group's check state be pushed to its on-screen row by key. Drag moves swap both lists one
 * neighbour at a time, fix those recorded positions and report each swap to the listener. Taps on
 * a row, its icon or its settings view read the key at the holder's recorded position and pass it
 * to the listener.
 */
package com.mivolin.imcontrollers.gui.visual_groups;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.visual_group.ui.VisualGroupDataUi;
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

public class VisualGroupsViewsListAdapter extends RecyclerView.Adapter<VisualGroupsViewsListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
    private static final String TAG = "1m_cVisualGroupsItemsListAdapter";
    private static final String TAG_LOG = "cVisualGroupsItemsListAdapter ";
    /**
     * Holders seen by create or bind, in insertion order; lookups by position return the first
     * match, so entries left at an old position are pruned when another holder is bound there.
     */
    private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
    /**
     * Keys in display order; index i must describe the same group as ITEMS index i, since moves
     * and removals by position change both lists together.
     */
    private final List<String> KEYS_OF_GROUPS = new ArrayList<>();
    private final ArrayList<VisualGroupDataUi> ITEMS = new ArrayList<>();

    private VisualGroupViewListener mListener;
    private Drawable mDrChecked;
    private Drawable mDrUnchecked;
    private Drawable mItemBg;
    private Drawable mItemBgSwap;
    private LinearLayout.LayoutParams mLpForItemView;

    /**
     * Marks a key that was not found in the key list.
     */
    private static final int NUMBER_UNDEFINED = -1;

    /**
     * Copies both inputs, so later changes to the caller's lists do not shift rows; the two lists
     * are expected to have the same length and order.
     */
    VisualGroupsViewsListAdapter(@NonNull List<String> keys, @NonNull ArrayList<VisualGroupDataUi> items, @NonNull VisualGroupViewListener listener) {
        this.KEYS_OF_GROUPS.addAll(keys);
        synchronized (this.ITEMS) {
            this.ITEMS.clear();
            this.ITEMS.addAll(items);
        }
        this.mListener = listener;
        initObjects();
    }

    /**
     * Drawables and layout params are built once and shared by every row, so changing one of them
     * affects all rows.
     */
    private void initObjects() {
        mItemBg = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.visual_group_item_view_bg);
        mItemBgSwap = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.controller_item_view_bg_swap);
        mDrChecked = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_marked_outline, null);
        mDrUnchecked = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.union, null);
        initLayoutParams();
    }

    private void initLayoutParams() {
        int layMarS = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);
        mLpForItemView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a bottom margin is set, giving a layout_margin_s gap between stacked rows.
        mLpForItemView.setMargins(0, 0, 0, layMarS);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visual_group_list, parent, false);
        decorItemView(v);
        ItemViewHolder itemViewHolder = new ItemViewHolder(v);
        // Recorded at creation while its position is still the int default 0, so until it is bound
        // a lookup for position 0 can match it.
        synchronized (ITEM_VIEW_HOLDERS) {
            ITEM_VIEW_HOLDERS.add(itemViewHolder);
        }

        return itemViewHolder;
    }

    private void decorItemView(View v) {
        v.setLayoutParams(mLpForItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Drops other holders recorded at this position so a lookup finds this one; e.g. holder A
        // showed row 3 and scrolled off, then holder B binds row 3, so A leaves the set.
        removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);
        synchronized (ITEM_VIEW_HOLDERS) {
            // Puts back a holder that an earlier bind pruned, so it can be found again once it
            // shows a row.
            if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                ITEM_VIEW_HOLDERS.add(holder);
            }
        }
        holder.updatePositionAndSetItemDataByPosition(position);
    }

    private void removeExistViewHoldersWithThisPositionExceptThisOne(int positionForBind, @NonNull ItemViewHolder exceptHolder) {
        // Matches are collected first and removed after the loop, since removing from the set
        // inside the for-each would throw ConcurrentModificationException.
        Set<ItemViewHolder> holdersToRemove = new HashSet<>();
        synchronized (ITEM_VIEW_HOLDERS) {
            for (ItemViewHolder k : ITEM_VIEW_HOLDERS) {
                if (k.mItemPosition == positionForBind && !k.equals(exceptHolder)) {
                    holdersToRemove.add(k);
                }
            }
            ITEM_VIEW_HOLDERS.removeAll(holdersToRemove);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from both lists at the same index to keep them paired.
        KEYS_OF_GROUPS.remove(position);
        synchronized (ITEMS) {
            ITEMS.remove(position);
        }
        notifyItemRemoved(position);
        // Rebinds the rows from this position on, so each following holder records its new, lower
        // position.
        notifyItemRangeChanged(position, KEYS_OF_GROUPS.size());
    }

    @Override
    public synchronized boolean onItemMove(int fromPosition, int toPosition) {
        // A jump of more than one position, e.g. a fast drag from 1 to 4, is split into single
        // steps.
        if (Math.abs(fromPosition - toPosition) > 1) {
            onItemMovedBySeveralPosition(fromPosition, toPosition);
        } else {
            onItemMovedByOnePosition(fromPosition, toPosition);
        }

        return true;
    }

    // Moves the item through a chain of swaps with its neighbours
    private void onItemMovedBySeveralPosition(int fromPosition, int toPosition) {
        int startIndex;
        int endIndex;
        int nextFromPosition;
        int nextToPosition;
        int stepValue = 1;
        // True when moving toward lower indices. Trace from 4 to 1: i=0 swaps 4 and 3, i=1 swaps 3
        // and 2, i=2 swaps 2 and 1; the item ends at 1, the others shift down one, and the
        // listener gets three one-step moves.
        final boolean UP_MOVING_DIRECTION = ((fromPosition - toPosition) > 0);
        for (int i = 0; i < Math.abs(fromPosition - toPosition); i++) {
            if (UP_MOVING_DIRECTION) {
                startIndex = fromPosition - i;
                endIndex = startIndex - stepValue;
            } else {
                startIndex = fromPosition + i;
                endIndex = startIndex + stepValue;
            }
            nextFromPosition = startIndex;
            nextToPosition = endIndex;
            onItemMovedByOnePosition(nextFromPosition, nextToPosition);
        }
    }

    private void onItemMovedByOnePosition(int fromPosition, int toPosition) {
        // Keys and items are swapped at the same indices so the pairing holds.
        Collections.swap(KEYS_OF_GROUPS, fromPosition, toPosition);
        synchronized (ITEMS) {
            Collections.swap(ITEMS, fromPosition, toPosition);
        }
        // Holder positions are swapped before notifyItemMoved, so later lookups by position and
        // taps reach the moved data without waiting for a rebind.
        swapPositionInViewHolders(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if (mListener != null) {
            // The listener hears of each one-step swap, never of the whole jump.
            mListener.onItemMove(fromPosition, toPosition);
        }
    }

    private void swapPositionInViewHolders(int fromPosition, int toPosition) {
        // Both holders are looked up before either is changed; setting the first to toPosition
        // first would make the second lookup return that same holder.
        ItemViewHolder viewHolderOfFrom = getViewHolderByPosition(fromPosition);
        ItemViewHolder viewHolderOfTo = getViewHolderByPosition(toPosition);
        if (viewHolderOfFrom != null) {
            viewHolderOfFrom.mItemPosition = toPosition;
        }
        if (viewHolderOfTo != null) {
            viewHolderOfTo.mItemPosition = fromPosition;
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the key list, not ITEMS.
        return KEYS_OF_GROUPS.size();
    }

    /**
     * Appends to the end of both lists, taking the key from the data's own key field.
     */
    void addVisualGroupData(VisualGroupDataUi visualGroupDataUi) {
        synchronized (KEYS_OF_GROUPS) {
            KEYS_OF_GROUPS.add(visualGroupDataUi.key);
        }
        synchronized (ITEMS) {
            ITEMS.add(visualGroupDataUi);
        }
        notifyItemInserted(ITEMS.size() - 1);
        // Also rebinds every row, so all holders refresh their recorded positions and views.
        notifyDataSetChanged();
    }

    void removeVisualGroup(String keyDeleteItem) {
        // Removes the data by key first, then the key. Each removes only its first match, and a
        // key that is absent returns without any notify.
        removeItem(keyDeleteItem);
        int positionDeleteItem = -1;
        synchronized (KEYS_OF_GROUPS) {
            for (int i = 0; i < KEYS_OF_GROUPS.size(); i++) {
                if (KEYS_OF_GROUPS.get(i).equals(keyDeleteItem)) {
                    positionDeleteItem = i;
                    KEYS_OF_GROUPS.remove(i);
                    break;
                }
            }
        }
        // -1 means the key was not in the list.
        if (positionDeleteItem == NUMBER_UNDEFINED) {
            return;
        }
        notifyItemRemoved(positionDeleteItem);
        notifyItemRangeChanged(positionDeleteItem, KEYS_OF_GROUPS.size());
    }

    /**
     * Returns right after removing, so the iterator is never advanced over the changed list; a raw
     * Iterator is used and each element cast to VisualGroupDataUi.
     */
    private synchronized void removeItem(String key) {
        synchronized (ITEMS) {
            Iterator it = ITEMS.iterator();
            while (it.hasNext()) {
                VisualGroupDataUi ui = (VisualGroupDataUi) it.next();
                if (ui.key.equals(key)) {
                    ITEMS.remove(ui);
                    return;
                }
            }
        }
    }

    /**
     * Only a row with a recorded holder at the key's position is updated; otherwise the call is
     * just logged. A bound row is reset to unchecked by initViews, so the state must be sent again
     * after a rebind.
     */
    public void updateGroupState(String groupKey, boolean isChecked) {
        int position = getItemPositionByGroupKey(groupKey);
        if (position < 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateGroupState()" + " RETURN, position = " + position + ", groupKey = " + groupKey);
            return;
        }
        ItemViewHolder viewHolder = getViewHolderByPosition(position);
        if (viewHolder != null) {
            viewHolder.updateControllerState(isChecked);
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateGroupState()" + " viewHolder == NULL, position = " + position);
        }
    }

    /**
     * Linear scan returning the first holder, in insertion order, whose recorded position matches,
     * or null.
     */
    private ItemViewHolder getViewHolderByPosition(int positionForTarget) {
        synchronized (ITEM_VIEW_HOLDERS) {
            for (ItemViewHolder viewHolder : ITEM_VIEW_HOLDERS) {
                if (viewHolder.mItemPosition == positionForTarget) {
                    return viewHolder;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first index whose key equals groupKey; if there is none, logs the whole key list
     * and returns -1.
     */
    private int getItemPositionByGroupKey(String groupKey) {
        int NUMBER_DEFAULT_VALUE_UNDEFINED = -1;
        int resultNumber = NUMBER_DEFAULT_VALUE_UNDEFINED;
        for (int i = 0; i < KEYS_OF_GROUPS.size(); i++) {
            if (KEYS_OF_GROUPS.get(i).equals(groupKey)) {
                resultNumber = i;
                return resultNumber;
            }
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemPositionByGroupKey()" + " RETURN -1, groupKey = " + groupKey + ", KEYS_OF_GROUPS = " + Arrays.toString(KEYS_OF_GROUPS.toArray()));
        return resultNumber;
    }

    /**
     * Holds a row's views plus the position it last bound, which the click handlers use to find
     * their data.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        /**
         * Written on bind and by move swaps; it stays 0 until the first bind.
         */
        volatile int mItemPosition;
        final TextView mTvName;
        final TextView mTvSummary;
        final ImageView mIvIco;
        final View mButSettings;

        final View mItemView;
        boolean mCheckedState;

        ItemViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_visual_group_list_item_item_title);
            mTvSummary = itemView.findViewById(R.id.tv_visual_group_list_item_summary);
            mIvIco = itemView.findViewById(R.id.iv_visual_group_list_item_ico);
            mButSettings = itemView.findViewById(R.id.iv_visual_group_list_item_settings);
            mItemView = itemView;
            // initViews runs here with position 0, so a new holder shows the first item's data, if
            // any, until it is bound.
            initViews();
            initItemView();
        }

        /**
         * Exceptions while filling the views are logged instead of thrown, so one bad item does
         * not abort binding.
         */
        private void updatePositionAndSetItemDataByPosition(int newPositionDetail) {
            mItemPosition = newPositionDetail;
            try {
                initViews();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition()" + " Exception = " + e);
            }
        }

        private void initItemView() {
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        try {
                            String keyOfGroup;
                            synchronized (ITEMS) {
                                // The key is read at tap time, not bind time, so a row moved by
                                // drag reports the group it now shows; an out-of-range position
                                // throws and is only logged.
                                keyOfGroup = ITEMS.get(mItemPosition).key;
                            }
                            mListener.onClickMainLayout(keyOfGroup);
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initItemView onClick()" + " Exception = " + e);
                        }
                    }
                }
            });
        }

        private void initViews() {
            VisualGroupDataUi ui;
            synchronized (ITEMS) {
                // A position past the end of ITEMS leaves the row's previous content in place.
                if (ITEMS.size() <= mItemPosition) {
                    return;
                }
                ui = ITEMS.get(mItemPosition);
            }
            // The check state is reset to unchecked on every fill; a checked group shows as
            // checked only after updateGroupState runs again.
            mCheckedState = false;
            updateControllerState(mCheckedState);
            initViewIco(mCheckedState);
            initViewOfAlias(ui.name);
            initViewOfSummary(ui.aliasesOfControllers);
            initButSettings();
        }

        private void initViewOfAlias(String alias) {
            mTvName.setText(alias);
        }

        private void initViewOfSummary(String summaryText) {
            mTvSummary.setText(summaryText);
        }

        private void initViewIco(boolean isChecked) {
            Drawable dr;
            if (isChecked) {
                dr = mDrChecked;
            } else {
                dr = mDrUnchecked;
            }
            mIvIco.setImageDrawable(dr);
            // A new listener is attached each time the icon is set, replacing the previous one.
            mIvIco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        try {
                            String keyOfGroup;
                            synchronized (ITEMS) {
                                keyOfGroup = ITEMS.get(mItemPosition).key;
                            }
                            mListener.onClickIco(keyOfGroup);
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewIco onClick()" + " Exception = " + e);
                        }
                    }
                }
            });
        }

        private void initButSettings() {
            mButSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        try {
                            String keyOfGroup;
                            synchronized (ITEMS) {
                                keyOfGroup = ITEMS.get(mItemPosition).key;
                            }
                            mListener.onClickSettings(keyOfGroup);
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initButSettings onClick()" + " Exception = " + e);
                        }
                    }
                }
            });
        }

        @Override
        public void onItemSelected() {
            // Shows the swap background while the row is dragged; onItemClear restores the normal
            // one.
            ViewHelper.setBackground(mItemView, mItemBgSwap);
        }

        @Override
        public void onItemClear() {
            ViewHelper.setBackground(mItemView, mItemBg);
        }

        /**
         * Stores the state and redraws the icon with the matching drawable and a fresh click
         * listener.
         */
        void updateControllerState(boolean isChecked) {
            mCheckedState = isChecked;
            initViewIco(mCheckedState);
        }
    }
}
