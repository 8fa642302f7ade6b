/*
 * RecyclerView adapter for the ordered list of controllers in a visual group, which the user can
 * reorder by drag and shorten by dismiss. Two parallel lists are kept in step:
 * IDENTIFIERS_OF_CONTROLLERS gives the order and the item count, and ITEMS holds each row's data
 * at the same index. Every add, remove and swap touches both lists. Each holder it creates or
 * binds is tracked in ITEM_VIEW_HOLDERS together with the position it last showed. This lets
 * updateViewState find the visible row for an identifier and refresh its icon. Moves reach the
 * listener one adjacent swap at a time, and a remove tap only reports the identifier to the
 * listener.
 */
package com.mivolin.imcontrollers.gui.visual_groups.visual_group_items;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperAdapter;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperViewHolder;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class VisualGroupItemsViewsListAdapter extends RecyclerView.Adapter<VisualGroupItemsViewsListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter
{
    private static final String                                         TAG_LOG     = "cVisualGroupItemsViewsListAdapter ";
    private static final String                                         TAG         = "1m_" + "cVisualGroupItemsViewsListAdapter";

    private static final int                                            NUMBER_UNDEFINED        = -1;


    private              VisualGroupParamItemViewListener               mListener;

    private              Drawable                                       mItemBg;
    private              Drawable                                       mItemBgSwap;
    private              Drawable                                       mDrChecked;

    /**
     * A single LayoutParams instance is built once and assigned to every row view created in
     * onCreateViewHolder.
     */
    private              LinearLayout.LayoutParams                      mLpForItemView;

    // Этот список определяет очередность отображения элементов
    private final        List<ControllerIdentifier>                     IDENTIFIERS_OF_CONTROLLERS              = new ArrayList<>();
    /**
     * Index i here must describe the identifier at index i of IDENTIFIERS_OF_CONTROLLERS. Views
     * read ITEMS by position, while the row count comes from the identifier list.
     */
    private final        ArrayList<VisualGroupItemDataUi>               ITEMS                                   = new ArrayList<>();

    /**
     * The set keeps insertion order. getViewHolderByPosition returns the first holder whose
     * position matches, which is why binding prunes other holders that claim the same position.
     */
    private final        LinkedHashSet<ItemViewHolder>                  ITEM_VIEW_HOLDERS                       = new LinkedHashSet<>();


    /**
     * Both inputs are copied into this adapter's own lists. The caller's lists are not kept, but
     * they must have the same length and order.
     */
    public VisualGroupItemsViewsListAdapter(List<ControllerIdentifier> controllerList, ArrayList<VisualGroupItemDataUi> items, VisualGroupParamItemViewListener listener)
    {
        IDENTIFIERS_OF_CONTROLLERS.addAll(controllerList);

        synchronized(ITEMS)
        {
            ITEMS.clear();
            ITEMS.addAll(items);
        }
        this.mListener = listener;

        initObjects();
    }


    private void initObjects()
    {
        mItemBg     = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.visual_group_item_view_bg);
        mItemBgSwap = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.controller_item_view_bg_swap);

        mDrChecked = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_marked_outline, null);

        initLayoutParams();
    }


    private void initLayoutParams()
    {
        int marginS = (int)AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);
        mLpForItemView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLpForItemView.setMargins(0, 0, 0, marginS);
    }


    /**
     * A new holder's position field defaults to 0, so its constructor draws item 0 until it is
     * bound. It is registered at once so lookups by position can reach it.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visual_group_item_list, parent, false);
        decorItemView(view);

        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        synchronized(ITEM_VIEW_HOLDERS)
        {
            ITEM_VIEW_HOLDERS.add(itemViewHolder);
        }

        return itemViewHolder;
    }


    private void decorItemView(View view)
    {
        view.setLayoutParams(mLpForItemView);
    }


    /**
     * Other tracked holders at this position are dropped first, so the lookup by position finds
     * this holder. A recycled holder that was pruned earlier is re-added before it takes the new
     * position and redraws.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);
        synchronized(ITEM_VIEW_HOLDERS)
        {
            if(!ITEM_VIEW_HOLDERS.contains(holder))
            {
                ITEM_VIEW_HOLDERS.add(holder);
            }
        }

        holder.updatePositionAndSetItemDataByPosition(position);
    }


    // Drops every other holder that still claims the given position
    private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder holderExcept)
    {
        // The matches are collected first and then removed, because removing while the for-each
        // runs would throw ConcurrentModificationException.
        Set<ItemViewHolder> setToRemove = new HashSet<>();
        synchronized(ITEM_VIEW_HOLDERS)
        {
            for(ItemViewHolder holder : ITEM_VIEW_HOLDERS)
            {
                if(holder.mItemPosition==position && !holder.equals(holderExcept))
                {
                        setToRemove.add(holder);
                }
            }
            ITEM_VIEW_HOLDERS.removeAll(setToRemove);
        }
    }


    /**
     * The index is removed from both lists. The range change starts at that index and uses the new
     * size as its count, so the following rows rebind and their holders take the shifted
     * positions. For example, with 5 items, dismissing 1 notifies removal at 1 and then a change
     * over (1, 4).
     */
    @Override
    public void onItemDismiss(int position)
    {
        IDENTIFIERS_OF_CONTROLLERS.remove(position);
        synchronized(ITEMS)
        {
            ITEMS.remove(position);
        }
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, IDENTIFIERS_OF_CONTROLLERS.size());
    }


    /**
     * Moves of more than one step become a chain of adjacent swaps, so the lists, the holder
     * positions and the listener all see single-step moves. The method always reports true.
     */
    @Override
    public synchronized boolean onItemMove(int fromPosition, int toPosition)
    {
        if(Math.abs(fromPosition-toPosition)>1)
        {
            onItemMovedBySeveralPosition(fromPosition, toPosition);
        }
        else
        {
            onItemMovedByOnePosition(fromPosition, toPosition);
        }

        return true;
    }


    private void onItemMovedBySeveralPosition(int fromPosition, int toPosition)
    {
        int from;
        int to;
        int iterDiff = fromPosition - toPosition;

        // For example, moving from 4 to 1 gives iterDiff 3 and the swaps (4,3), (3,2), (2,1).
        // Moving from 1 to 4 gives (1,2), (2,3), (3,4).
        for(int itemNumber=0;itemNumber<Math.abs(iterDiff); itemNumber++)
        {
            if(iterDiff>0)
            {
                from = fromPosition - itemNumber;
                to   = from - 1;
            }
            else
            {
                from = fromPosition + itemNumber;
                to   = from + 1;
            }
            onItemMovedByOnePosition(from, to);
        }
    }


    /**
     * The data lists are swapped first, then the holder positions, then RecyclerView is notified.
     * The tracked positions therefore match the data before any rebind, and the listener receives
     * the same single-step pair.
     */
    private void onItemMovedByOnePosition(int fromPosition, int toPosition)
    {
        Collections.swap(IDENTIFIERS_OF_CONTROLLERS, fromPosition, toPosition);

        synchronized(ITEMS)
        {
            Collections.swap(ITEMS, fromPosition, toPosition);
        }

        swapPositionInViewHolders(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        if(mListener != null)
        {
            mListener.onItemMove(fromPosition, toPosition);
        }
    }


    /**
     * Both holders are looked up before either is changed. Otherwise, once vhFrom was set to
     * toPosition, the lookup for toPosition could return vhFrom itself.
     */
    private void swapPositionInViewHolders(int fromPosition, int toPosition)
    {
        ItemViewHolder vhFrom = getViewHolderByPosition(fromPosition);
        ItemViewHolder vhTo   = getViewHolderByPosition(toPosition);

        if(vhFrom!=null)
        {
            vhFrom.mItemPosition = toPosition;
        }
        if(vhTo!=null)
        {
            vhTo.mItemPosition = fromPosition;
        }
    }


    // colichestvo eqo v recykleview
    @Override
    public int getItemCount()
    {
        // Only the identifier list sets the count.
        return IDENTIFIERS_OF_CONTROLLERS.size();
    }


    /**
     * The item is appended to both lists, and its insertion is notified at the last index. The
     * full data-set change that follows rebinds every row.
     */
    public void addItem(VisualGroupItemDataUi visualGroupItemDataUi)
    {
        synchronized(ITEMS)
        {
            ITEMS.add(visualGroupItemDataUi);
        }

        synchronized(IDENTIFIERS_OF_CONTROLLERS)
        {
            IDENTIFIERS_OF_CONTROLLERS.add(visualGroupItemDataUi.controllerIdentifier);
        }

        notifyItemInserted(ITEMS.size()-1);
        notifyDataSetChanged();
    }


    /**
     * Each loop stops right after its removal, because continuing the for-each after ITEMS.remove
     * would throw ConcurrentModificationException. Only the first match is removed from each list.
     */
    public void removeItem(ControllerIdentifier controllerIdentifier)
    {
        synchronized(ITEMS)
        {
            for(VisualGroupItemDataUi item : ITEMS)
            {
                if(item.controllerIdentifier.equals(controllerIdentifier))
                {
                    ITEMS.remove(item);
                    break;
                }
            }
        }


        int positionToRemove = -1;
        synchronized(IDENTIFIERS_OF_CONTROLLERS)
        {
            for(int number = 0; number < IDENTIFIERS_OF_CONTROLLERS.size(); number++)
            {
                if(IDENTIFIERS_OF_CONTROLLERS.get(number).equals(controllerIdentifier))
                {
                    IDENTIFIERS_OF_CONTROLLERS.remove(number);
                    positionToRemove = number;
                    break;
                }
            }
        }

        // An identifier that is not in the order list ends the call without any notification.
        if(positionToRemove == -1)
        {
            return;
        }

        notifyItemRemoved(positionToRemove);
        notifyItemRangeChanged(positionToRemove, IDENTIFIERS_OF_CONTROLLERS.size());
    }


    /**
     * Only the icon of a currently tracked holder changes, and ITEMS is left untouched. A later
     * rebind therefore runs initViews, which resets the row to unchecked with its stored icon. A
     * null input, an unknown identifier or a missing holder is only logged.
     */
    public void updateViewState(VisualGroupItemDataUi visualGroupItemDataUi)
    {
        if(visualGroupItemDataUi == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateViewState() RETURN, visualGroupItemDataUi == NULL");
            return;
        }

        int position = getItemPositionByIdentifier(visualGroupItemDataUi.controllerIdentifier);
        if(position < 0)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateViewState() RETURN, position = " + position + ", controllerIdentifier = " + visualGroupItemDataUi.controllerIdentifier);
            return;
        }

        ItemViewHolder holder = getViewHolderByPosition(position);
        if(holder != null)
        {
            holder.updateControllerState(visualGroupItemDataUi.checked, visualGroupItemDataUi.controllerIco);
            return;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateViewState() viewHolder == NULL, position = " + position);
    }


    /**
     * Linear scan in insertion order. Returns null when no tracked holder shows the position.
     */
    private ItemViewHolder getViewHolderByPosition(int position)
    {
        synchronized(ITEM_VIEW_HOLDERS)
        {
            for (ItemViewHolder holder : ITEM_VIEW_HOLDERS)
            {
                if (holder.mItemPosition==position)
                {
                    return holder;
                }
            }
        }
        return null;
    }


    /**
     * Returns the first index whose identifier is equal by equals. When there is none, it logs the
     * whole order list and returns -1.
     */
    private int getItemPositionByIdentifier(ControllerIdentifier controllerIdentifier)
    {
        for(int number=0;number<IDENTIFIERS_OF_CONTROLLERS.size();number++)
        {
            if(IDENTIFIERS_OF_CONTROLLERS.get(number).equals(controllerIdentifier))
            {
                return number;
            }
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemPositionByIdentifier() RETURN -1, controllerIdentifier = " + controllerIdentifier + ", KEYS_OF_GROUPS = " + Arrays.toString(IDENTIFIERS_OF_CONTROLLERS.toArray()));
        return -1;
    }


    /**
     * mItemPosition is the ITEMS index this holder shows. Binding sets it and
     * swapPositionInViewHolders changes it, and it is read inside click handlers.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder
    {
        final   TextView    mTvName;
        final   TextView    mTvSummary;
        final   ImageView   mIvIco;
        final   View        mButRemove;
        boolean             mCheckedState;
        volatile int        mItemPosition;
        final   View        mItemView;

        ItemViewHolder(View itemView)
        {
            super(itemView);

            mTvName    = itemView.findViewById(R.id.tv_item_visual_group_items_list_title);
            mTvSummary = itemView.findViewById(R.id.tv_item_visual_group_items_list_summary);
            mIvIco     = itemView.findViewById(R.id.iv_item_visual_group_items_list_ico);
            mButRemove = itemView.findViewById(R.id.but_item_visual_group_items_list_remove);
            mItemView  = itemView;

            initViews();
        }


        /**
         * Any exception thrown while redrawing is logged rather than thrown, so binding continues.
         */
        private void updatePositionAndSetItemDataByPosition(int position)
        {
            this.mItemPosition = position;
            try
            {
                initViews();
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
            }
        }


        /**
         * Every redraw installs a fresh listener that replaces the previous one. The identifier is
         * read when the click happens, from the current position, so after swaps it names the item
         * the row now shows. An out-of-range index is caught and logged.
         */
        private void initButRemove()
        {
            mButRemove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(mListener!=null)
                    {
                        try
                        {
                            ControllerIdentifier controllerIdentifier;
                            synchronized(ITEMS)
                            {
                                controllerIdentifier = ITEMS.get(mItemPosition).controllerIdentifier;
                            }
                            mListener.onClickRemove(controllerIdentifier);
                        }
                        catch(Exception e)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initButRemove onClick() Exception = " + e);
                        }
                    }
                }
            });
        }


        /**
         * If the position is past the end of ITEMS, the row keeps its previous content. Otherwise
         * the checked state is reset to false on every redraw, so checks set through
         * updateViewState do not survive rebinding.
         */
        private void initViews()
        {
            final VisualGroupItemDataUi controllerUi;
            synchronized(ITEMS)
            {
                if(ITEMS.size() <= mItemPosition)
                {
                    return;
                }
                controllerUi = ITEMS.get(mItemPosition);
            }

            mCheckedState = false;
            updateControllerState(false, controllerUi.controllerIco);
            initViewIco(mCheckedState, controllerUi.controllerIco);

            initViewOfAlias(controllerUi.controllerAlias);
            initViewOfSummary(controllerUi.controllerMac);

            initButRemove();
        }


        private void initViewOfAlias(String name)
        {
            mTvName.setText(name);
        }


        private void initViewOfSummary(String summary)
        {
            mTvSummary.setText(summary);
        }


        private void initViewIco(boolean checked, Drawable controllerIco)
        {
            mIvIco.setImageDrawable(checked ? mDrChecked : controllerIco);
        }


        /**
         * While the row is dragged it shows the swap background. onItemClear restores the normal
         * one, and both drawables are shared by all rows.
         */
        @Override
        public void onItemSelected()
        {
            ViewHelper.setBackground(mItemView, mItemBgSwap);
        }


        @Override
        public void onItemClear()
        {
            ViewHelper.setBackground(mItemView, mItemBg);
        }


        /**
         * Called from updateViewState. It stores the flag and shows the checkmark when checked, or
         * the given icon otherwise.
         */
        void updateControllerState(boolean checked, Drawable controllerIco)
        {
            mCheckedState = checked;
            initViewIco(mCheckedState, controllerIco);
        }
    }
}
