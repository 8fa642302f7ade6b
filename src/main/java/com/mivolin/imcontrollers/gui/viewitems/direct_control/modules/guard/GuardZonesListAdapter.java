/*
 * Feeds a RecyclerView with one row per guard zone, each row a GuardZoneView showing the zone, its
 * sensor states and whether its controls are enabled. The adapter keeps its own copy of the zone
 * list, the latest channel values keyed by channel number, and a set of holders, each tagged with
 * the position it last showed. When the enable state or channel values change, it maps each zone
 * to its list index by key, finds the holder tagged with that index and refreshes that row in
 * place rather than notifying the adapter. Clicks from a row's view reach the adapter as its
 * GuardZoneView listener and are passed on to the outer listener.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.modules.guard;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperViewHolder;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GuardZonesListAdapter
        extends RecyclerView.Adapter<GuardZonesListAdapter.ItemViewHolder>
        implements GuardZoneView.GuardZoneControlViewListener {
    private static final String TAG = "1m_cGuardZonesListAdapter";
    private static final String TAG_LOG = "cGuardZonesListAdapter ";

    private Drawable mItemBg, mItemBgSwap;
    private LinearLayout.LayoutParams mLpForItemView;
    /**
     * Holders the adapter has created or bound, searched by itemPosition to find the row showing a
     * position; a holder added at creation carries position 0 until it is bound.
     */
    private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
    private final List<GuardZone> GUARD_ZONES = new ArrayList<>();
    /**
     * Latest channel values by channel number, replaced as a whole by setChannelsState and read by
     * each row when it rebuilds.
     */
    private final Map<Integer, Integer> CHANNELS_VALUES_BY_NUMBERS = new LinkedHashMap<>();
    private GuardZonesListAdapter mThisAdapter = this;
    private GuardZoneItemViewListener mListener;
    /**
     * Last value given to setEnableState; each row copies it when it rebuilds, so rows bound later
     * match rows already on screen.
     */
    private volatile boolean mEnableState;
    /**
     * Returned by getItemPositionByZoneKey when no zone has the key; callers stop on any negative
     * position.
     */
    private static final int NUMBER_UNDEFINED = -1;

    public interface GuardZoneItemViewListener {
        void onClickGuardZoneControl(final GuardZone guardZone, ControllerIdentifier controllerIdentifier);

        void onItemMove(int fromPosition, int toPosition);
    }

    /**
     * The zones are copied into the adapter's own list, so later changes to the caller's list are
     * not seen here; drawables and layout params are loaded once from the application context.
     */
    GuardZonesListAdapter(final List<GuardZone> pGuardZones,
                               GuardZoneItemViewListener pListener) {
        GUARD_ZONES.addAll(pGuardZones);
        mListener = pListener;
        initObjects();
    }

    private void initObjects() {
        mItemBg = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.transparent);
        mItemBgSwap = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.bg_accent);
        initLayoutParams();
    }

    private void initLayoutParams() {
        int margin =
                (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);
        mLpForItemView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a bottom margin, which spaces the rows apart vertically.
        mLpForItemView.setMargins(0, 0, 0, margin);
    }

    @Override
    public GuardZonesListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_control_view_guard_zone, parent, false);
        // Every row shares the single LayoutParams instance built in initLayoutParams.
        decorItemView(rootView);
        ItemViewHolder viewHolder = new ItemViewHolder(rootView);
        // Registered at once so setEnableState and setChannelsState can reach it; its itemPosition
        // is still 0 until it is bound.
        synchronized (ITEM_VIEW_HOLDERS) {
            ITEM_VIEW_HOLDERS.add(viewHolder);
        }
        return viewHolder;
    }

    private void decorItemView(final View pRootView) {
        pRootView.setLayoutParams(mLpForItemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // A recycled holder may still carry an old position equal to this one. Example: holder A
        // showed position 3, was recycled, and holder B now binds to 3; A is dropped from the set,
        // so updates for position 3 go to B.
        removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);
        synchronized (ITEM_VIEW_HOLDERS) {
            // Re-adds a holder that an earlier bind dropped because another holder took its
            // position.
            if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                ITEM_VIEW_HOLDERS.add(holder);
            }
        }
        // Position must be set before the rebuild, which reads the zone at itemPosition.
        holder.updatePositionAndSetItemDataByPosition(position);
    }

    private void removeExistViewHoldersWithThisPositionExceptThisOne(int pPositionToDetect,
                                                                     ItemViewHolder pViewHolderToDetect) {
        // Matches are gathered first and removed after the loop, since removing from the set while
        // iterating it would throw ConcurrentModificationException.
        Set<GuardZonesListAdapter.ItemViewHolder> existViewHolders = new HashSet<>();
        synchronized (ITEM_VIEW_HOLDERS) {
            for (GuardZonesListAdapter.ItemViewHolder vh : ITEM_VIEW_HOLDERS) {
                if ((vh.itemPosition == pPositionToDetect) && (!vh.equals(pViewHolderToDetect))) {
                    existViewHolders.add(vh);
                }
            }
            ITEM_VIEW_HOLDERS.removeAll(existViewHolders);
        }
    }

    @Override
    public int getItemCount() {
        return GUARD_ZONES.size();
    }

    /**
     * The flag is stored before the loop so rows bound later pick it up; it is then pushed to each
     * registered row, and zones with no registered holder are only logged.
     */
    void setEnableState(final boolean enable) {
        mEnableState = enable;
        synchronized (GUARD_ZONES) {
            for (GuardZone guardZone : GUARD_ZONES) {
                updateStateOfGuardZone(guardZone, enable);
            }
        }
    }

    private void updateStateOfGuardZone(final GuardZone guardZone, boolean enable) {
        int position = getItemPositionByZoneKey(guardZone.getKey());
        if (position < 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + position);
            return;
        }
        ItemViewHolder viewHolder = getViewHolderByPosition(position);
        if (viewHolder != null) {
            viewHolder.updateStateOfGuardZone(enable);
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateStateOfGuardZone() viewHolder == NULL, " +
                    "position = " + position);
        }
    }

    /**
     * Replaces the stored values rather than merging, so a channel missing from the new map has no
     * value afterwards; then every registered row rebuilds from the new map.
     */
    void setChannelsState(LinkedHashMap<Integer, Integer> pChannelsStateList) {
        synchronized (CHANNELS_VALUES_BY_NUMBERS) {
            CHANNELS_VALUES_BY_NUMBERS.clear();
            CHANNELS_VALUES_BY_NUMBERS.putAll(pChannelsStateList);
        }
        synchronized (GUARD_ZONES) {
            for (GuardZone guardZone: GUARD_ZONES) {
                updateChannelsStateOfZone(guardZone);
            }
        }
    }

    private void updateChannelsStateOfZone(final GuardZone guardZone) {
        int position = getItemPositionByZoneKey(guardZone.getKey());
        if (position < 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelsStateOfZone() RETURN, " +
                    "position = " + position);
            return;
        }
        ItemViewHolder viewHolder = getViewHolderByPosition(position);
        if (viewHolder != null) {
            // A full rebuild rather than a state change, so the sensor values derived from the new
            // channel map are recomputed and applied.
            viewHolder.initViewGuardZone();
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelsStateOfZone() viewHolder == NULL, " +
                    "position = " + position);
        }
    }

    /**
     * Returns the first holder in insertion order with a matching tag, or null when none matches,
     * such as when no row for that position has been created yet.
     */
    private GuardZonesListAdapter.ItemViewHolder getViewHolderByPosition(final int position) {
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
     * Linear search by key; the index is the adapter position because the list order is the
     * display order. For zones with keys [k1, k2, k3], key k2 gives 1; an unknown key logs the
     * whole list and gives -1.
     */
    private int getItemPositionByZoneKey(final String zoneKey) {
        for (int i = 0; i < GUARD_ZONES.size(); i++) {
            if (GUARD_ZONES.get(i).getKey().equals(zoneKey)) {
                return i;
            }
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemPositionByZoneKey() RETURN " +
                NUMBER_UNDEFINED + ", " +
                "zoneKey = " + zoneKey + ", GUARD_ZONES = " + Arrays.toString(GUARD_ZONES.toArray()));
        return NUMBER_UNDEFINED;
    }

    @Override
    public void onClickGuardZoneControl(final GuardZone guardZone, ControllerIdentifier controllerIdentifier) {
        // Read once into a local so the null check and the call use the same reference.
        GuardZoneItemViewListener listener = mListener;
        if (listener != null) {
            listener.onClickGuardZoneControl(guardZone, controllerIdentifier);
        }
    }

    /**
     * Row holder that also reacts to drag selection through ItemTouchHelperViewHolder.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        final GuardZoneView guardZoneView;
        final View itemView;
        /**
         * Position this holder last showed, set on each bind and used by the adapter to find the
         * row for a zone.
         */
        volatile int itemPosition;
        /**
         * Copied from the adapter on every bind, so each row reapplies the last enable state.
         */
        boolean enableState;

        ItemViewHolder(View itemView) {
            super(itemView);
            guardZoneView = itemView.findViewById(R.id.guard_zone_item_view);
            this.itemView = itemView;
            // Built at construction with itemPosition 0, so a new holder first shows the first
            // zone until it is bound.
            initViewGuardZone();
        }

        void updatePositionAndSetItemDataByPosition(final int position) {
            itemPosition = position;
            // Any exception from the rebuild is logged and swallowed, so the bind still completes.
            try {
                initViewGuardZone();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() " +
                        "Exception = " + e);
            }
        }

        void initViewGuardZone() {
            enableState = mEnableState;
            GuardZone guardZone;
            synchronized (GUARD_ZONES) {
                // With no zones nothing is shown, though enableState has already been copied.
                if (GUARD_ZONES.size() == 0) {
                    return;
                }
                guardZone = GUARD_ZONES.get(itemPosition);
            }
            Map<Integer, Integer> guardSensorsStatesByChannels;
            synchronized (CHANNELS_VALUES_BY_NUMBERS) {
                // GuardHelper picks the values of this zone's sensor channels out of the full
                // channel map.
                guardSensorsStatesByChannels = GuardHelper.getAlarmSensorsValues(CHANNELS_VALUES_BY_NUMBERS, guardZone.getChannelsNumbersOfSensors());
            }
            // The adapter is passed as the view's listener, so clicks in the row reach
            // onClickGuardZoneControl.
            guardZoneView.setObjects(guardZone, guardSensorsStatesByChannels, mThisAdapter);
            guardZoneView.setEnable(enableState);
            guardZoneView.updateStateByChannelsValues(guardSensorsStatesByChannels);
            // Records and applies the enable state through the same method setEnableState uses.
            updateStateOfGuardZone(enableState);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row while it is selected for dragging.
            ViewHelper.setBackground(itemView, mItemBgSwap);
        }

        @Override
        public void onItemClear() {
            // Restores the transparent background once the drag ends.
            ViewHelper.setBackground(itemView, mItemBg);
        }

        void updateStateOfGuardZone(boolean enableState) {
            this.enableState = enableState;
            guardZoneView.setEnable(enableState);
        }
    }
}
