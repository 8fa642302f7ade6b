/*
 * Backs a reorderable RecyclerView list of controllers, keeping two parallel lists (identifiers
 * and Controller objects) whose indexes must always match. The adapter also tracks every view
 * holder it has handed out, so that state pushed in from outside can be routed to the holder now
 * showing a given row. That state includes active/checked flags, channel and parameter changes,
 * device time and firmware-update progress. Drag moves are broken into adjacent swaps that update
 * both lists and the holders' stored positions together, then are reported to the listener. Each
 * holder rebuilds its whole row from the controller at its stored position and reads that position
 * again on each tap.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllerUiFlagsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewBase;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperAdapter;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperViewHolder;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter that also receives drag and swipe callbacks through ItemTouchHelperAdapter, so list
 * order can change underneath bound holders.
 */
public class ControllersItemsListAdapter
        extends RecyclerView.Adapter<ControllersItemsListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter
{
    /**
     * Prefix for entries written to MivoLinLogWriter by the catch blocks below.
     */
    private static final String TAG_LOG = "cControllersItemsListAdapter ";
    private static final String TAG = "1m_cControllersItemsListAdapter";
    /**
     * Returned by getItemPositionByControllerIdentifier when no identifier matches; callers treat
     * any negative value as "not in the list".
     */
    private static final int NUMBER_UNDEFINED = -1;

    /**
     * Controllers shown by the list, index-aligned with IDENTIFIERS_OF_CONTROLLERS; access is
     * guarded by synchronizing on this list, and click handlers read it by a holder's itemPosition
     * at tap time.
     */
    private final ArrayList<Controller> ITEMS = new ArrayList<>();
    /**
     * Every holder created or bound, in insertion order; used to find the holder for a position or
     * identifier when external updates arrive, and guarded by synchronizing on itself.
     */
    private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
    /**
     * Identifiers in display order; its size is the item count, and a controller's row index is
     * its index here.
     */
    private final List<ControllerIdentifier> IDENTIFIERS_OF_CONTROLLERS = new ArrayList<>();

    /**
     * One LayoutParams instance built once and set on every inflated item view: full width,
     * content height, with a small bottom margin between rows.
     */
    private LinearLayout.LayoutParams mLpForItemView;
    private Drawable mDrMenuWhite;
    private Drawable mDrMenuAccent;
    private ControllersItemViewListener mListener;
    private Drawable mItemBg;
    private Drawable mItemBgSwap;

    /**
     * Copies both lists so later changes to the caller's lists do not affect the adapter; the
     * caller must pass them in matching order with equal length.
     */
    ControllersItemsListAdapter(final List<ControllerIdentifier> identifiers,
                                final ArrayList<Controller> items,
                                final ControllersItemViewListener listener)
    {
        super();

        // Identifiers are copied before ITEMS, and neither is checked against the other; a size
        // mismatch would surface later as index errors caught in the click and bind paths.
        IDENTIFIERS_OF_CONTROLLERS.addAll(identifiers);
        synchronized (ITEMS)
        {
            ITEMS.clear();
            ITEMS.addAll(items);
        }

        mListener = listener;
        initObjects();
    }

    /**
     * Loads the normal and dragging row backgrounds and the two menu icons once, so holders share
     * them instead of inflating drawables per row.
     */
    private void initObjects()
    {
        mItemBg = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.controller_item_view_bg);
        mItemBgSwap = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.controller_item_view_bg_swap);

        mDrMenuWhite = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.menu_white, null);
        mDrMenuAccent = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.menu_accent, null);

        initLayoutParams();
    }

    /**
     * Builds the shared row LayoutParams from the layout_margin_s dimension, converted to whole
     * pixels by the int cast.
     */
    private void initLayoutParams()
    {
        final Resources resources = AppCore.getContext().getResources();
        int margin = (int)resources.getDimension(R.dimen.layout_margin_s);
        mLpForItemView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                       LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the bottom margin is set, giving spacing between consecutive rows without an offset
        // above the first one.
        mLpForItemView.setMargins(0, 0, 0, margin);
    }

    /**
     * Inflates a row without attaching it to the parent, as RecyclerView requires, and registers
     * the new holder so lookups can find it.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent,
                                             final int viewType)
    {
        final View layoutView
                = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_controllers_direct_control_controllers_list, parent, false);

        // Replaces the inflated view's own layout params with the shared instance.
        decorItemView(layoutView);

        final ItemViewHolder toRet = new ItemViewHolder(layoutView);

        // The new holder's itemPosition is still 0 here, so until it is bound it matches lookups
        // for position 0.
        synchronized (ITEM_VIEW_HOLDERS)
        {
            ITEM_VIEW_HOLDERS.add(toRet);
        }

        return toRet;
    }

    private void decorItemView(final View layoutView)
    {
        layoutView.setLayoutParams(mLpForItemView);
    }

    /**
     * Rebinding a recycled holder to a position can leave an older holder still claiming that same
     * position, so the stale holders are dropped first. That keeps getViewHolderByPosition
     * returning the holder that is actually displaying the row.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder,
                                 final int position)
    {
        // Must run before the holder's position is updated; otherwise a holder already carrying
        // this position could stay in the set alongside the bound one.
        removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

        synchronized (ITEM_VIEW_HOLDERS)
        {
            if(!ITEM_VIEW_HOLDERS.contains(holder))
            {
                ITEM_VIEW_HOLDERS.add(holder);
            }
        }

        // Sets itemPosition and then repaints every child view from the controller at that index.
        holder.updatePositionAndSetItemDataByPosition(position);
    }

    /**
     * Collects matches first and removes them afterwards, because removing from a LinkedHashSet
     * while iterating over it would throw ConcurrentModificationException.
     */
    private void removeExistViewHoldersWithThisPositionExceptThisOne(final int position,
                                                                     final ItemViewHolder holder)
    {
        Set<ItemViewHolder> holdersToRemove = new HashSet<>();

        synchronized (ITEM_VIEW_HOLDERS)
        {
            for (ItemViewHolder viewHolder : ITEM_VIEW_HOLDERS)
            {
                // Uses equals to exclude the holder being bound; ItemViewHolder does not override
                // it, so this is identity comparison.
                if(viewHolder.itemPosition == position &&
                   !viewHolder.equals(holder))
                {
                    holdersToRemove.add(viewHolder);
                }
            }

            ITEM_VIEW_HOLDERS.removeAll(holdersToRemove);
        }
    }

    /**
     * Swipe-to-dismiss removes the same index from both lists; an out-of-range position throws
     * IndexOutOfBoundsException from the first remove before either list is changed.
     */
    @Override
    public void onItemDismiss(final int position)
    {
        IDENTIFIERS_OF_CONTROLLERS.remove(position);
        synchronized (ITEMS)
        {
            ITEMS.remove(position);
        }

        // Notifying the removal first lets RecyclerView animate it, then the range change rebinds
        // rows from this index on so their holders pick up their shifted positions.
        notifyItemRemoved(position);
        // The count passed is the remaining list size, starting at the removed index, which covers
        // every row that moved up by one.
        notifyItemRangeChanged(position, IDENTIFIERS_OF_CONTROLLERS.size());
    }

    /**
     * Synchronized on the adapter so two drag callbacks cannot interleave their swaps; it always
     * returns true, telling the touch helper the move was accepted.
     */
    @Override
    public synchronized boolean onItemMove(final int fromPosition,
                                           final int toPosition)
    {
        // A drag can jump more than one row in a single callback; for example, from 1 to 4 gives a
        // distance of 3 and takes the multi-step path.
        final int absDifferenceBetweenPositions = Math.abs(fromPosition - toPosition);

        if(absDifferenceBetweenPositions > 1)
        {
            onItemMovedBySeveralPosition(fromPosition, toPosition);
        }
        else
        {
            onItemMovedByOnePosition(fromPosition, toPosition);
        }

        return true;
    }

    /**
     * Walks the item from fromPosition toward toPosition one slot at a time so each step is a
     * simple adjacent swap. Example with from=5, to=2: difference is 3, giving swaps 5↔4, 4↔3 and
     * 3↔2. Example with from=1, to=4: difference is −3, giving swaps 1↔2, 2↔3 and 3↔4.
     */
    private void onItemMovedBySeveralPosition(final int fromPosition,
                                              final int toPosition)
    {
        final int difference = fromPosition - toPosition;
        final int absDifference = Math.abs(difference);

        // Each pass performs one adjacent swap, so absDifference passes move the item exactly to
        // toPosition.
        for(int i=0; i < absDifference; ++i)
        {
            int prevPosition;
            int currentPosition;

            // A positive difference means the item moves toward the top, so positions decrease on
            // each step.
            if(difference > 0)
            {
                prevPosition = fromPosition - i;
                currentPosition = prevPosition - 1;
            }
            else
            {
                prevPosition = fromPosition + i;
                currentPosition = prevPosition + 1;
            }

            onItemMovedByOnePosition(prevPosition, currentPosition);
        }
    }

    /**
     * Swaps one pair in both parallel lists and in the holders' stored positions, then notifies
     * RecyclerView and the listener. Snapshots of both lists are taken first so a failed swap can
     * be rolled back.
     */
    private void onItemMovedByOnePosition(final int fromPosition,
                                          final int toPosition)
    {
        // Copies are taken under each list's lock, so the snapshot is consistent with any other
        // code that also locks the list.
        ArrayList<ControllerIdentifier> identifiersBackup;
        synchronized (IDENTIFIERS_OF_CONTROLLERS)
        {
            identifiersBackup = new ArrayList<>(IDENTIFIERS_OF_CONTROLLERS);
        }
        ArrayList<Controller> itemsBackup;
        synchronized (ITEMS)
        {
            itemsBackup = new ArrayList<>(ITEMS);
        }

        // Collections.swap throws IndexOutOfBoundsException for an invalid index; since the
        // identifier list is swapped first, a failure there leaves ITEMS unchanged.
        try
        {
            Collections.swap(IDENTIFIERS_OF_CONTROLLERS, fromPosition, toPosition);
            synchronized (ITEMS)
            {
                Collections.swap(ITEMS, fromPosition, toPosition);
            }
            swapPositionInViewHolders(fromPosition, toPosition);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                                                  "onItemMovedByOnePosition() Exception = " +
                                                  ex);

            // Both lists are restored from the snapshots so they stay index-aligned even if only
            // the first swap went through.
            synchronized (IDENTIFIERS_OF_CONTROLLERS)
            {
                IDENTIFIERS_OF_CONTROLLERS.clear();
                IDENTIFIERS_OF_CONTROLLERS.addAll(identifiersBackup);
            }
            synchronized (ITEMS)
            {
                ITEMS.clear();
                ITEMS.addAll(itemsBackup);
            }
            // On failure nothing is notified, so neither RecyclerView nor the listener hears about
            // a move that did not happen.
            return;
        }

        // notifyItemMoved runs only after both lists and the holder positions agree, so any rebind
        // it triggers reads the new order.
        notifyItemMoved(fromPosition, toPosition);

        if(mListener != null)
        {
            mListener.onItemMove(fromPosition, toPosition);
        }
    }

    /**
     * Exchanges the stored positions of the two holders showing the swapped rows, so later lookups
     * and taps follow the moved controllers. For example, holder A at 2 and holder B at 3 become A
     * at 3 and B at 2.
     */
    private void swapPositionInViewHolders(final int oldPosition,
                                           final int newPosition)
    {
        // Both holders are looked up before either is changed; looking up the second after
        // updating the first could find the holder that was just reassigned.
        final ItemViewHolder holderByPositionOfOldPosition = getViewHolderByPosition(oldPosition);
        final ItemViewHolder holderByPositionOfNewPosition = getViewHolderByPosition(newPosition);

        if(holderByPositionOfOldPosition != null)
        {
            holderByPositionOfOldPosition.itemPosition = newPosition;
        }
        if(holderByPositionOfNewPosition != null)
        {
            holderByPositionOfNewPosition.itemPosition = oldPosition;
        }
    }

    /**
     * The identifier list, not ITEMS, defines how many rows exist.
     */
    @Override
    public int getItemCount()
    {
        return IDENTIFIERS_OF_CONTROLLERS.size();
    }

    /**
     * Maps the identifier to its row, then to the holder showing that row; if the row has no
     * registered holder, nothing is updated now, and the next bind reads fresh state in initViews.
     */
    void updateControllerState(final ControllerIdentifier identifier,
                               final boolean enableState,
                               final boolean checkedState)
    {
        final int positionOfController = getItemPositionByControllerIdentifier(identifier);
        // An unknown identifier gives −1, so updates for controllers not in this list are ignored.
        if(positionOfController < 0) return;

        final ItemViewHolder itemViewHolder = getViewHolderByPosition(positionOfController);

        if(itemViewHolder != null)
        {
            itemViewHolder.updateControllerState(enableState,
                                                 checkedState);
        }
    }

    /**
     * Same identifier → position → holder route as updateControllerState, forwarding channel
     * changes to that row's channels view.
     */
    public void onChannelStateChanged(final ControllerIdentifier id,
                                      final Collection<Channel> channels)
    {
        final int positionOfController = getItemPositionByControllerIdentifier(id);
        if(positionOfController < 0) return;

        final ItemViewHolder itemViewHolder = getViewHolderByPosition(positionOfController);

        if(itemViewHolder != null)
        {
            itemViewHolder.updateChannelsState(channels);
        }
    }

    /**
     * Forwards parameter changes to the channels view of the row showing this controller, if a
     * holder currently shows it.
     */
    void onParamsStateChanged(final ControllerIdentifier id,
                              final Collection<ControllersParameter> params)
    {
        final int positionOfController = getItemPositionByControllerIdentifier(id);
        if(positionOfController < 0) return;

        final ItemViewHolder itemViewHolder = getViewHolderByPosition(positionOfController);

        if(itemViewHolder != null)
        {
            itemViewHolder.updateParamsState(params);
        }
    }

    /**
     * Forwards a controller's device time to its row; a negative time is ignored later in
     * updateTime.
     */
    void onReceiveTimeOfController(final ControllerIdentifier id, final long time)
    {
        final int positionOfController = getItemPositionByControllerIdentifier(id);
        if(positionOfController < 0) return;

        final ItemViewHolder itemViewHolder = getViewHolderByPosition(positionOfController);

        if(itemViewHolder != null)
        {
            itemViewHolder.updateTime(time);
        }
    }

    /**
     * Linear scan returning the first holder, in insertion order, whose itemPosition matches, or
     * null; binding removes duplicates so there should be at most one.
     */
    private ItemViewHolder getViewHolderByPosition(final int itemPosition)
    {
        ItemViewHolder toRet = null;

        synchronized (ITEM_VIEW_HOLDERS)
        {
            for (ItemViewHolder viewHolder : ITEM_VIEW_HOLDERS)
            {
                if (viewHolder.itemPosition == itemPosition)
                {
                    toRet = viewHolder;
                    break;
                }
            }
        }

        return toRet;
    }

    /**
     * Finds a holder by the controller it currently reads from ITEMS, which is stable across moves
     * because it goes through itemPosition. Holders whose lookup yields no controller are skipped.
     */
    private ItemViewHolder getViewHolderByControllerIdentifier(final ControllerIdentifier identifier)
    {
        ItemViewHolder toRet = null;

        synchronized (ITEM_VIEW_HOLDERS)
        {
            for (ItemViewHolder viewHolder : ITEM_VIEW_HOLDERS)
            {
                // getController reads ITEMS by itemPosition, so a holder left with a position
                // beyond the list end would throw here.
                final Controller controller = viewHolder.getController();

                if(controller != null)
                {
                    if(controller.getIdentifier().equals(identifier))
                    {
                        toRet = viewHolder;
                        break;
                    }
                }
            }
        }

        return toRet;
    }

    /**
     * Returns the first index whose identifier equals id, or NUMBER_UNDEFINED; with duplicate
     * identifiers only the earliest row is found.
     */
    private int getItemPositionByControllerIdentifier(final ControllerIdentifier id)
    {
        final int size = IDENTIFIERS_OF_CONTROLLERS.size();

        for (int i=0; i < size; ++i)
        {
            final ControllerIdentifier identifier = IDENTIFIERS_OF_CONTROLLERS.get(i);
            if(identifier.equals(id))
            {
                return i;
            }
        }

        return NUMBER_UNDEFINED;
    }

    /**
     * The firmware callbacks below locate the holder by controller identifier and pass the view
     * change to mainActivity.postOnUiThread instead of touching views directly here. If no holder
     * currently shows that controller, the event is dropped, and initProgress restores progress on
     * the next bind.
     */
    void onAddControllerForUpdateFirmware_Multiply(final MainActivity mainActivity,
                                                   final ControllerIdentifier id)
    {
        final ItemViewHolder viewHolder = getViewHolderByControllerIdentifier(id);

        if(viewHolder != null)
        {
            // The holder is captured now, so the posted task updates it even if it has been
            // rebound to another row by the time the task runs.
            mainActivity.postOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    viewHolder.onAddControllerForUpdateFirmware();
                }
            });
        }
    }

    void onStartUpdateFirmware_Multiply(final MainActivity mainActivity,
                                        final ControllerIdentifier id)
    {
        final ItemViewHolder viewHolder = getViewHolderByControllerIdentifier(id);

        if(viewHolder != null)
        {
            mainActivity.postOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    viewHolder.onStartUpdateFirmware();
                }
            });
        }
    }

    /**
     * Packet number and count are forwarded unchanged; the percentage is computed in the holder.
     */
    void onSentFirmwarePacket_Multiply(final MainActivity mainActivity,
                                       final ControllerIdentifier id,
                                       final int packetNumber,
                                       final int packetsCount)
    {
        final ItemViewHolder viewHolder = getViewHolderByControllerIdentifier(id);
        if(viewHolder != null)
        {
            mainActivity.postOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    viewHolder.onSentFirmwarePacket(packetNumber, packetsCount);
                }
            });
        }
    }

    void onSuccessUpdateFirmware_Multiply(final MainActivity mainActivity,
                                          final ControllerIdentifier id)
    {
        final ItemViewHolder viewHolder = getViewHolderByControllerIdentifier(id);
        if(viewHolder != null)
        {
            mainActivity.postOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    viewHolder.onSuccessUpdateFirmware();
                }
            });
        }
    }

    void onFailedUpdateFirmware_Multiply(final MainActivity mainActivity,
                                         final ControllerIdentifier id)
    {
        final ItemViewHolder viewHolder = getViewHolderByControllerIdentifier(id);
        if(viewHolder != null)
        {
            mainActivity.postOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    viewHolder.onFailedUpdateFirmware();
                }
            });
        }
    }

    /**
     * Non-static inner class so each holder can read the adapter's ITEMS, listener and shared
     * drawables. Its data comes only from ITEMS at itemPosition, so updating itemPosition is what
     * retargets it to another controller.
     */
    class ItemViewHolder
            extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder
    {
        final View itemView;

        final View icoNotActivated;
        final View icoBanInternetControl;
        final View icoBanScenarios;
        final ViewGroup container;
        final TextView tvAlias;
        final TextView tvSummary;
        final ImageView butMenu;
        final ImageView ivIco;
        final ImageView ivCheckmark;
        final ControllersListChannelsView channelsView;
        final ControllersListTimeView timeView;
        final ProgressBar progressBar;

        /**
         * Latest flags applied by updateControllerState; enableState is reused by onItemClear to
         * restore the activated look after a drag.
         */
        boolean enableState;
        boolean checkedState;

        /**
         * Volatile because it is written by bind and swap code and read by click handlers and
         * lookups; it starts at 0, so a freshly built holder shows ITEMS[0] until it is bound.
         */
        volatile int itemPosition;

        /**
         * Looks up all child views once, then fills them and attaches tap handlers; field
         * assignments must come before initViews, which uses them.
         */
        ItemViewHolder(final View itemView)
        {
            super(itemView);

            container = (ViewGroup)itemView.findViewById(R.id.ll_controllers_direct_control_controllers_list_mainLayout);
            tvAlias = (TextView)itemView.findViewById(R.id.tv_title_controllers_direct_control_controllers_list_item);
            tvSummary = (TextView)itemView.findViewById(R.id.tv_summary_controllers_direct_control_controllers_list_item);
            butMenu = (ImageView)itemView.findViewById(R.id.iv_controllers_direct_control_controllers_list_item_menu);
            ivIco = (ImageView)itemView.findViewById(R.id.iv_controllers_direct_control_controllers_list_item);
            ivCheckmark = (ImageView)itemView.findViewById(R.id.iv_controllers_direct_control_controllers_list_item_checkmark);

            icoNotActivated = itemView.findViewById(R.id.iv_controller_list_item_not_activated);
            icoBanInternetControl = itemView.findViewById(R.id.iv_controller_list_item_ban_internet_control);
            icoBanScenarios = itemView.findViewById(R.id.iv_controller_list_item_ban_scenarios);

            channelsView = (ControllersListChannelsView)itemView.findViewById(R.id.controllers_list_item_channels_view);
            timeView = (ControllersListTimeView)itemView.findViewById(R.id.controllers_list_item_time_view);
            progressBar = (ProgressBar)itemView.findViewById(R.id.controllers_list_item_progress);

            this.itemView = itemView;

            // Runs before any bind, with itemPosition 0, so it draws the first controller if the
            // list is non-empty and does nothing if it is empty.
            initViews();
            initItemView();
            initButMenu();
        }

        /**
         * Sets the row index first, because initViews and getController read itemPosition to
         * choose the controller.
         */
        void updatePositionAndSetItemDataByPosition(final int itemPosition)
        {
            this.itemPosition = itemPosition;

            // Any failure while repainting, such as a position past the list end, is logged rather
            // than allowed to crash the bind.
            try
            {
                initViews();
            }
            catch (Exception ex)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                                                      "updatePositionAndSetItemDataByPosition() Exception = " +
                                                      ex);
            }
        }

        /**
         * Shows a disabled progress bar at 0 of 100 for a controller queued for update;
         * onStartUpdateFirmware enables it once sending begins.
         */
        void onAddControllerForUpdateFirmware()
        {
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(false);
        }

        /**
         * Only changes the enabled state; the bar stays visible from the add step.
         */
        void onStartUpdateFirmware()
        {
            progressBar.setEnabled(true);
        }

        /**
         * Converts a packet index into a 0–100 value for the bar, whose maximum was set to 100 in
         * onAddControllerForUpdateFirmware.
         */
        void onSentFirmwarePacket(final int packetNumber,
                                  final int packetsCount)
        {
            // A zero count would make the division below throw ArithmeticException, so it is
            // logged and the bar is left unchanged.
            if(packetsCount == 0)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                                                      "onSentFirmwarePacket() RETURN, packetsCount == 0");
                return;
            }

            // Integer arithmetic with the +1 counting the current packet as sent. For example,
            // packetNumber 4 of 10 gives 5*100/10 = 50, and packetNumber 9 of 10 gives 100.
            final int dstProgress = (packetNumber + 1) * 100 / packetsCount;
            progressBar.setProgress(dstProgress);
        }

        void onSuccessUpdateFirmware()
        {
            onStopUpdateFirmware();
        }

        void onFailedUpdateFirmware()
        {
            onStopUpdateFirmware();
        }

        /**
         * Success and failure both just hide the bar; neither state is shown separately in the
         * row.
         */
        void onStopUpdateFirmware()
        {
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The tap handler reads the controller at tap time from ITEMS by itemPosition, not from a
         * captured object, so after drags it reports whichever controller the row now shows.
         */
        private void initItemView()
        {
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    if(mListener != null)
                    {
                        try
                        {
                            ControllerIdentifier id;

                            // An empty list returns without calling the listener; an out-of-range
                            // position throws inside the try and is only logged.
                            synchronized (ITEMS)
                            {
                                if(ITEMS.size() == 0) return;
                                id = ITEMS.get(itemPosition).getIdentifier();
                            }

                            mListener.onClickMainLayout(id);
                        }
                        catch (Exception ex)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initItemView onClick() Exception = " + ex);
                        }
                    }
                }
            });
        }

        /**
         * Same tap-time lookup as the row tap, reported as a menu click for that controller.
         */
        private void initButMenu()
        {
            butMenu.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    if(mListener != null)
                    {
                        try
                        {
                            ControllerIdentifier id;

                            synchronized (ITEMS)
                            {
                                if(ITEMS.size() == 0) return;
                                id = ITEMS.get(itemPosition).getIdentifier();
                            }

                            mListener.onClickMenuOfControllerItem(id);
                        }
                        catch (Exception ex)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initButMenu onClick() Exception = " + ex);
                        }
                    }
                }
            });
        }

        /**
         * Repaints every part of the row from the controller at itemPosition; when there is no
         * controller, because ITEMS is empty, the views keep whatever they showed before.
         */
        private void initViews()
        {
            final Controller controller = getController();

            if(controller == null)
            {
                return;
            }

            // Active state comes from ControllersManager, and checked state from the listener,
            // which counts as unchecked when there is no listener.
            enableState = ControllersManager.getInstance().isControllerActive(controller.getIdentifier());
            checkedState = mListener != null &&
                           mListener.isControllerChecked(controller.getIdentifier());

            // State is applied before the other views are filled, and initChannels and
            // setVisibilityTimeView then reset visibility on the views it touched.
            updateControllerState(enableState, checkedState);
            initViewIco(controller);
            initViewCheckmark();
            initViewOfAlias(controller);
            initViewOfSummary(controller);
            initInformIcons(controller);
            initChannels(controller);
            setVisibilityTimeView(controller);
            updateTime(controller.getLastTimeInController());
            initProgress(controller);
        }

        /**
         * Returns null only for an empty list; for a non-empty list an out-of-range itemPosition
         * throws IndexOutOfBoundsException, which callers catch or let bubble up.
         */
        private Controller getController()
        {
            synchronized (ITEMS)
            {
                if(ITEMS.size() == 0)
                {
                    return null;
                }
                else
                {
                    return ITEMS.get(itemPosition);
                }
            }
        }

        /**
         * Builds fresh channel-group views for this controller on every bind and hands them to the
         * channels view, replacing its previous contents.
         */
        private void initChannels(final Controller controller)
        {
            setVisibilityChannelsView(controller.getIdentifier());

            final LayoutInflater inflater = LayoutInflater.from(AppCore.getContext());
            final ArrayList<ControllersListChannelsGroupViewBase> items
                    = ControllersListChannelsGroupViewBuilder.build(controller, inflater, container);

            channelsView.setItems(items);
        }

        /**
         * Re-fetches the controller from ControllersManager by identifier rather than using the
         * list's copy; the channels view shows only when that controller exists, has
         * getChannelsAtScreenList() equal to 1, and is active.
         */
        private void setVisibilityChannelsView(final ControllerIdentifier id)
        {
            final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(id);
            final boolean visibility = controller != null &&
                                       controller.getChannelsAtScreenList() == 1 &&
                                       ControllersManager.getInstance().isControllerActive(id);
            channelsView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        /**
         * The time view shows only for an active controller when either the stored preference
         * (default false) or the controller's UI flag asks for it.
         */
        private void setVisibilityTimeView(final Controller controller)
        {
            final boolean visibility =
                    controller != null &&
                    ControllersManager.getInstance().isControllerActive(controller.getIdentifier()) &&
                    (PreferencesHelper.needShowTimeAtControllersList(controller.getSystemKey(), false) ||
                     ControllerUiFlagsHelper.isNeedShowTimeAtControllersList(controller.getUiFlags()));

            timeView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        /**
         * Replays the add/start/packet steps for a controller already mid-update, so a rebound row
         * shows the current progress instead of staying hidden.
         */
        private void initProgress(final Controller controller)
        {
            if(!ControllersManager.getInstance().isFirmwareUpdating_Multyply(controller.getIdentifier()))
            {
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                onAddControllerForUpdateFirmware();
                onStartUpdateFirmware();
                onSentFirmwarePacket(ControllersManager.getInstance().getPacketNumberFirmwareUpdating_Multiply(controller.getIdentifier()),
                                     ControllersManager.getInstance().getPacketsCountFirmwareUpdating_Multiply(controller.getIdentifier()));
            }
        }

        /**
         * A null controller gives an empty title rather than leaving the previous row's text.
         */
        private void initViewOfAlias(final Controller controller)
        {
            final String alias = controller == null ? "" : controller.getAlias();
            tvAlias.setText(alias);
        }

        private void initViewOfSummary(final Controller controller)
        {
            // Shows the MAC in compact form; for example, "aa:bb:cc:dd:ee:ff" becomes
            // "AABBCCDDEEFF".
            final String summary = controller != null ? controller.getMAC().toUpperCase().replace(":", "") : "";
            tvSummary.setText(summary);
        }

        /**
         * The three status icons share one visibility rule: each is hidden unless the device
         * inform icons are enabled by both the preference and the controller's UI flags.
         */
        private void initInformIcons(final Controller controller)
        {
            initViewOfNotActivated(controller);
            initViewOfBanInternetControl(controller);
            initViewOfBanScenarios(controller);
        }

        private void initViewOfNotActivated(final Controller controller)
        {
            // A zero MAC address marks a controller that is not activated
            final boolean needShowIco = controller == null ||
                                        ControllersHelper.formatMac(controller.getMAC()).equals("00:00:00:00:00:00");

            // Both sources must allow the icons; the preference defaults to true when not stored.
            final boolean needShowInformIconsForController =
                    controller != null &&
                    PreferencesHelper.needShowDeviceInformIcons(controller.getSystemKey(), true) &&
                    ControllerUiFlagsHelper.isNeedShowDeviceInformIcons(controller.getUiFlags());

            // The icon is visible only when both conditions hold, which requires a non-null
            // controller because the second condition does.
            final boolean visibility = !needShowIco || !needShowInformIconsForController;
            icoNotActivated.setVisibility(visibility ? View.GONE : View.VISIBLE);

            // The click reports the controller captured when this listener was set, or an
            // undefined identifier when there was none, unlike the row taps that read ITEMS at tap
            // time.
            icoNotActivated.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mListener.onClickIconNotActivated(controller == null ? ControllerIdentifierUtils.createUndefined()
                                                                         : controller.getIdentifier());
                }
            });
        }

        /**
         * The internet-control icon is driven by the controller's mode parameter; a missing
         * controller or mode parameter counts as internet control disabled.
         */
        private void initViewOfBanInternetControl(final Controller controller)
        {
            final ControllersParameter modeParameter = controller == null ? null
                                                                          : ControllersParametersHelper.getModeParam(controller.getParameters());

            final boolean isEnabledInternetControl = modeParameter != null &&
                                                     ControllersParametersHelper.isEnableInternetControl(modeParameter.getValue());

            final boolean needShowInformIconsForController =
                    controller != null &&
                    PreferencesHelper.needShowDeviceInformIcons(controller.getSystemKey(), true) &&
                    ControllerUiFlagsHelper.isNeedShowDeviceInformIcons(controller.getUiFlags());

            // Hidden when internet control is enabled or inform icons are off, so it appears only
            // for a controller with internet control off and icons allowed.
            final boolean visibility = isEnabledInternetControl || !needShowInformIconsForController;
            icoBanInternetControl.setVisibility(visibility ? View.GONE : View.VISIBLE);

            icoBanInternetControl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mListener.onClickIconInternetControlDisabled(controller == null ? ControllerIdentifierUtils.createUndefined()
                                                                                    : controller.getIdentifier());
                }
            });
        }

        /**
         * Same rule as the internet-control icon, but tested against the scenarios bit of the mode
         * parameter.
         */
        private void initViewOfBanScenarios(final Controller controller)
        {
            final ControllersParameter modeParameter = controller == null ? null
                                                                          : ControllersParametersHelper.getModeParam(controller.getParameters());

            final boolean isEnabledScenarios = modeParameter != null &&
                                               ControllersParametersHelper.isEnableScenarios(modeParameter.getValue());

            final boolean needShowInformIconsForController =
                    controller != null &&
                    PreferencesHelper.needShowDeviceInformIcons(controller.getSystemKey(), true) &&
                    ControllerUiFlagsHelper.isNeedShowDeviceInformIcons(controller.getUiFlags());

            // Shown only when scenarios are disabled and inform icons are allowed for this
            // controller.
            final boolean visibility = isEnabledScenarios || !needShowInformIconsForController;
            icoBanScenarios.setVisibility(visibility ? View.GONE : View.VISIBLE);

            icoBanScenarios.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mListener.onClickIconScenariosDisabled(controller == null ? ControllerIdentifierUtils.createUndefined()
                                                                              : controller.getIdentifier());
                }
            });
        }

        /**
         * Sets the controller type's drawable when the type is known; otherwise the image from
         * earlier binding is left in place.
         */
        private void initViewIco(final Controller controller)
        {
            if(controller != null)
            {
                if(controller.getType() != null)
                {
                    ivIco.setImageDrawable(ControllersHelper.getControllerDrawable(controller));
                }
            }

            // Icon taps also look up the controller at tap time by itemPosition.
            ivIco.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    if(mListener != null)
                    {
                        try
                        {
                            ControllerIdentifier id;

                            synchronized (ITEMS)
                            {
                                if(ITEMS.size() == 0) return;
                                id = ITEMS.get(itemPosition).getIdentifier();
                            }

                            mListener.onClickIco(id);
                        }
                        catch (Exception ex)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewIco onClick() Exception = " + ex);
                        }
                    }
                }
            });
        }

        /**
         * The checkmark takes the icon's place when the row is checked, and its tap is reported
         * through the same onClickIco callback, so the listener handles both in one way.
         */
        private void initViewCheckmark()
        {
            ivCheckmark.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    if(mListener != null)
                    {
                        try
                        {
                            ControllerIdentifier id;

                            synchronized (ITEMS)
                            {
                                if(ITEMS.size() == 0) return;
                                id = ITEMS.get(itemPosition).getIdentifier();
                            }

                            mListener.onClickIco(id);
                        }
                        catch (Exception ex)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewIco onClick() Exception = " + ex);
                        }
                    }
                }
            });
        }

        /**
         * Called when a drag starts: notifies the listener and switches to the swap background
         * while the row is being moved.
         */
        @Override
        public void onItemSelected()
        {
            mListener.onItemSelected();
            ViewHelper.setBackground(itemView, mItemBgSwap);
        }

        /**
         * Called when the drag ends: restores the normal background and reapplies the activated
         * state saved in enableState.
         */
        @Override
        public void onItemClear()
        {
            itemView.setActivated(enableState);
            ViewHelper.setBackground(itemView, mItemBg);
        }

        /**
         * Applies active/checked flags to the row: activation look, checkmark versus icon,
         * channels and time views, menu icon and status icons. It runs on bind and when external
         * state changes.
         */
        void updateControllerState(final boolean enableState,
                                   final boolean checkedState)
        {
            // May be null for an empty list; setVisibilityTimeView and initInformIcons below
            // handle a null controller.
            final Controller controller = getController();
            if(controller != null)
            {
                setVisibilityChannelsView(controller.getIdentifier());
            }

            this.enableState = enableState;
            this.checkedState = checkedState;

            // The activated state is how the row's background tells active and inactive
            // controllers apart.
            itemView.setActivated(enableState);

            // The checkmark and the type icon are shown one at a time: checked shows the
            // checkmark, unchecked shows the icon.
            final int visibilityForCheckmark = checkedState ? View.VISIBLE : View.GONE;
            final int visibilityForIvIco = checkedState ? View.GONE : View.VISIBLE;
            final int visibilityForChannelsView = enableState ? View.VISIBLE : View.GONE;

            ivCheckmark.setVisibility(visibilityForCheckmark);
            ivIco.setVisibility(visibilityForIvIco);
            // This later call replaces the visibility set by setVisibilityChannelsView above, so
            // here the channels view follows enableState alone.
            channelsView.setVisibility(visibilityForChannelsView);

            // An inactive controller always hides the time view; an active one applies the
            // preference and UI-flag rule.
            if(enableState)
            {
                setVisibilityTimeView(controller);
            }
            else
            {
                timeView.setVisibility(View.GONE);
            }

            setSettingsImageByFirmware();
            initInformIcons(controller);

            // For an inactive controller the channel controls are also disabled, and any exception
            // from the channels view is ignored.
            if(!enableState)
            {
                try
                {
                    channelsView.disableChannels();
                }
                catch (Exception e) { }
            }
        }

        /**
         * Exceptions from the channels view are swallowed so one bad update cannot break the list.
         */
        void updateChannelsState(final Collection<Channel> channels)
        {
            try
            {
                channelsView.updateChannelsState(channels);
            }
            catch (Exception e) { }
        }

        void updateParamsState(final Collection<ControllersParameter> params)
        {
            try
            {
                channelsView.updateParamsState(params);
            }
            catch (Exception e) { }
        }

        /**
         * Pushes a device time to both the channels view and the time view of this row.
         */
        void updateTime(final long dstTime)
        {
            // A negative time is treated as "no time known" and leaves both views unchanged.
            if(dstTime < 0) return;

            // Each view is updated in its own try, so a failure in the channels view does not stop
            // the time view update.
            try
            {
                channelsView.updateTime(dstTime);
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTime() ChannelsView Exception = " + e);
            }

            // A missing controller hides the time view; otherwise the time is shown together with
            // the controller's identifier.
            try
            {
                final Controller controller = getController();

                if(controller == null)
                {
                    timeView.setVisibility(View.GONE);
                }
                else
                {
                    timeView.setTime(dstTime, controller.getIdentifier());
                }
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTime() TimeView Exception = " + e);
            }
        }

        /**
         * Picks the menu icon on each state update, so the firmware-available cue follows the
         * manager's current answer.
         */
        private void setSettingsImageByFirmware()
        {
            final Drawable drToSet = getMenuImage();
            butMenu.setImageDrawable(drToSet);
        }

        /**
         * Returns the accent menu icon when ControllersManager reports a firmware update is
         * possible for this row's controller; every other case, including an empty list or any
         * exception, falls back to the white icon.
         */
        private Drawable getMenuImage()
        {
            try
            {
                final Controller controller;

                synchronized (ITEMS)
                {
                    // Returns inside the lock, which is released on return, so an empty list never
                    // reaches the index lookup.
                    if(ITEMS.size() == 0) return mDrMenuWhite;
                    controller = ITEMS.get(itemPosition);
                }

                return controller != null &&
                       ControllersManager.getInstance().canUpdateFirmware(controller.getIdentifier()) ?
                       mDrMenuAccent : mDrMenuWhite;
            }
            catch (Exception ex)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMenuImage() Exception e = " + ex);
                return mDrMenuWhite;
            }
        }
    }
}
