/*
 * Backs a RecyclerView list of scenarios with two parallel lists, scenario keys and item display
 * data, which are kept in the same order so that index i in one always describes index i in the
 * other. It also keeps a set of live view holders, each tagged with its current position, so a
 * single row can be refreshed by scenario key without rebinding the whole list. Drag reordering is
 * split into one-step swaps applied to both lists and to the holder tags. Only after each swap
 * does the adapter notify RecyclerView and the listener. Swipe dismissal and removal by key delete
 * from both lists. Row, icon and settings clicks resolve the key from the holder's stored position
 * and pass it to the listener.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.list;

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

public class ScenariosItemViewsListAdapter extends RecyclerView.Adapter<ScenariosItemViewsListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private static final String TAG = "1m_c" + ScenariosItemViewsListAdapter.class.getSimpleName();
    private static final String TAG_LOG = "c" + ScenariosItemViewsListAdapter.class.getSimpleName() + " ";
    /**
     * Sentinel returned by the key lookup and used by removeItem to detect that no key matched.
     */
    private static final int NUMBER_UNDEFINED = -1;
    private ScenarioItemListener mListener;
    /**
     * Item data indexed by adapter position, parallel to SCENARIOS_KEYS; each list is guarded by
     * its own monitor.
     */
    private final ArrayList<ScenarioItemDataUi> ITEMS = new ArrayList<>();
    /**
     * Holders currently known to the adapter. Insertion order is kept, so a lookup by position
     * returns the earliest-added holder whose mItemPosition matches.
     */
    private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
    /**
     * Its size is what getItemCount reports, so this list, not ITEMS, decides how many rows
     * RecyclerView asks for.
     */
    private final List<String> SCENARIOS_KEYS = new ArrayList<>();

    private LinearLayout.LayoutParams mLpForItemView;
    /**
     * Drawables loaded once in initObjects and shared by every holder; mItemBgSwap marks a row
     * while it is being dragged.
     */
    private Drawable mItemBgSwap;
    private Drawable mDrChecked;
    private Drawable mDrUnchecked;

    /**
     * Both lists are copied into the adapter's own lists. Callers must pass keys and data in the
     * same order, because later code pairs them by index.
     */
    ScenariosItemViewsListAdapter(List<String> scenariosAddresses, ArrayList<ScenarioItemDataUi> scenariosData,
                                  ScenarioItemListener listener) {
        synchronized (SCENARIOS_KEYS) {
            this.SCENARIOS_KEYS.addAll(scenariosAddresses);
        }
        synchronized (ITEMS) {
            this.ITEMS.clear();
            this.ITEMS.addAll(scenariosData);
        }
        this.mListener = listener;
        // Runs before any holder exists, so the shared drawables and layout params are ready by
        // the time onCreateViewHolder and initViews use them.
        this.initObjects();
    }

    private void initObjects() {
        mItemBgSwap = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.controller_item_view_bg_swap);
        mDrChecked = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_marked_outline, null);
        mDrUnchecked = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_blank_outline, null);
        this.initLayoutParams();
    }

    private void initLayoutParams() {
        // getDimension returns pixels as a float, and the cast truncates the fraction.
        int margin = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);
        this.mLpForItemView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a bottom margin is set, which spaces consecutive rows without adding a gap above
        // the first one.
        this.mLpForItemView.setMargins(0, 0, 0, margin);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scenario_list, parent, false);
        this.decorItemView(view);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        // Registering the holder lets updateViewState and the move logic find it later. Its
        // constructor has already bound item 0, since mItemPosition starts at 0.
        synchronized (ITEM_VIEW_HOLDERS) {
            ITEM_VIEW_HOLDERS.add(viewHolder);
        }
        return viewHolder;
    }

    private void decorItemView(View view) {
        view.setLayoutParams(mLpForItemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // A recycled holder bound to this position can leave an older holder still tagged with the
        // same number. For example, if holder A was tagged 3 and holder B is now bound to 3, A is
        // dropped from the set, so the lookup by position stays unambiguous.
        this.removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);
        synchronized (ITEM_VIEW_HOLDERS) {
            // A holder dropped from the set earlier is re-added here when it is rebound.
            if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                ITEM_VIEW_HOLDERS.add(holder);
            }
        }
        holder.updatePositionAndSetItemDataByPosition(position);
    }

    private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder viewHolderExpected) {
        // Matches are collected first and removed afterwards, because removing from the
        // LinkedHashSet while iterating it would throw ConcurrentModificationException.
        Set<ItemViewHolder> viewHoldersForRemoving = new HashSet<>();
        synchronized (ITEM_VIEW_HOLDERS) {
            for (ItemViewHolder viewHolder : ITEM_VIEW_HOLDERS) {
                if (viewHolder.mItemPosition == position && !viewHolder.equals(viewHolderExpected)) {
                    viewHoldersForRemoving.add(viewHolder);
                }
            }
            ITEM_VIEW_HOLDERS.removeAll(viewHoldersForRemoving);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        int size;
        synchronized (SCENARIOS_KEYS) {
            SCENARIOS_KEYS.remove(position);
            size = SCENARIOS_KEYS.size();
        }
        synchronized (ITEMS) {
            if (position < ITEMS.size()) {
                ITEMS.remove(position);
            }
        }
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, size);
    }

    @Override
    public synchronized boolean onItemMove(int fromPosition, int toPosition) {
        if (Math.abs(fromPosition - toPosition) > 1) {
            this.onItemMovedBySeveralPosition(fromPosition, toPosition);
        } else {
            this.onItemMovedByOnePosition(fromPosition, toPosition);
        }
        return true;
    }

    private void onItemMovedBySeveralPosition(int fromPosition, int toPosition) {
        // The move is split into adjacent swaps that carry the item one slot at a time. For
        // example, moving from 5 to 2 gives diff 3 and the steps 5→4, 4→3, 3→2, while moving from
        // 2 to 5 gives 2→3, 3→4, 4→5.
        int diff = (fromPosition - toPosition);
        for (int i = 0; i < Math.abs(diff); i++) {
            int currentFromPosition = (diff > 0) ? fromPosition - i : fromPosition + i;
            int currentToPosition = (diff > 0) ? currentFromPosition - 1 : currentFromPosition + 1;
            this.onItemMovedByOnePosition(currentFromPosition, currentToPosition);
        }
    }

    /**
     * The keys are swapped first, then the items. If the items list is too short for either index,
     * the keys are restored from the backup, so the two lists never drift out of step. Holder
     * tags, RecyclerView and the listener are updated only after both swaps succeed.
     */
    private void onItemMovedByOnePosition(int fromPosition, int toPosition) {
        List<String> backupScenariosAddresses;
        synchronized (SCENARIOS_KEYS) {
            if (fromPosition >= SCENARIOS_KEYS.size() || toPosition >= SCENARIOS_KEYS.size()) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemMovedByOnePosition() RETURN"
                        + ", fromPosition = " + fromPosition + ", toPosition = " + toPosition
                        + ", SCENARIOS_KEYS.size() = " + SCENARIOS_KEYS.size());
                return;
            }
            // A full copy is taken before the swap so the key order can be rolled back if the item
            // swap is refused.
            backupScenariosAddresses = new ArrayList<>(SCENARIOS_KEYS);
            Collections.swap(SCENARIOS_KEYS, fromPosition, toPosition);
        }
        synchronized (ITEMS) {
            if (fromPosition >= ITEMS.size() || toPosition >= ITEMS.size()) {
                // Roll back the keys swap so keys and items stay in the same order
                synchronized (SCENARIOS_KEYS) {
                    SCENARIOS_KEYS.clear();
                    SCENARIOS_KEYS.addAll(backupScenariosAddresses);
                }
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemMovedByOnePosition() RETURN"
                        + ", fromPosition = " + fromPosition + ", toPosition = " + toPosition
                        + ", ITEMS.size() = " + ITEMS.size());
                return;
            }
            Collections.swap(ITEMS, fromPosition, toPosition);
        }
        swapPositionInViewHolders(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        ScenarioItemListener listener = mListener;
        if (listener != null) {
            listener.onMoveItem(fromPosition, toPosition);
        }
    }

    private void swapPositionInViewHolders(int fromPosition, int toPosition) {
        // Both holders are looked up before either tag changes. If holderFrom were retagged first,
        // the lookup for toPosition would return holderFrom itself. A holder that is not tracked,
        // such as an off-screen row, is skipped.
        ItemViewHolder holderFrom = getViewHolderByPosition(fromPosition);
        ItemViewHolder holderTo = getViewHolderByPosition(toPosition);
        if (holderFrom != null) {
            holderFrom.mItemPosition = toPosition;
        }
        if (holderTo != null) {
            holderTo.mItemPosition = fromPosition;
        }
    }

    @Override
    public int getItemCount() {
        synchronized (SCENARIOS_KEYS) {
            return SCENARIOS_KEYS.size();
        }
    }

    /**
     * The item is appended to both lists. notifyItemInserted uses the last index, and
     * notifyDataSetChanged then rebinds every row as well.
     */
    public void addItem(ScenarioItemDataUi itemDataUi) {
        synchronized (ITEMS) {
            ITEMS.add(itemDataUi);
        }
        synchronized (SCENARIOS_KEYS) {
            SCENARIOS_KEYS.add(itemDataUi.key);
        }
        notifyItemInserted(ITEMS.size() - 1);
        notifyDataSetChanged();
    }

    public void removeItem(String scenarioKey) {
        synchronized (ITEMS) {
            // Only the first entry with a matching key is removed. Breaking right after the
            // removal avoids continuing the for-each loop over a modified list.
            for (ScenarioItemDataUi itemDataUi : ITEMS) {
                if (itemDataUi.key.equals(scenarioKey)) {
                    ITEMS.remove(itemDataUi);
                    break;
                }
            }
        }
        int index = NUMBER_UNDEFINED;
        int size;
        synchronized (SCENARIOS_KEYS) {
            // The index of the removed key is kept because RecyclerView needs the position that
            // was removed.
            for (int i = 0; i < SCENARIOS_KEYS.size(); i++) {
                if (SCENARIOS_KEYS.get(i).equals(scenarioKey)) {
                    SCENARIOS_KEYS.remove(i);
                    index = i;
                    break;
                }
            }
            size = SCENARIOS_KEYS.size();
        }
        // No notification is sent when the key was not found in SCENARIOS_KEYS, whatever happened
        // to ITEMS above.
        if (index == NUMBER_UNDEFINED) {
            return;
        }

        notifyItemRemoved(index);
        notifyItemRangeChanged(index, size);
    }

    /**
     * Only the visible holder's icon and its mCheckedState change. ITEMS keeps its stored entry,
     * which is what a later rebind reads.
     */
    public void updateViewState(ScenarioItemDataUi itemDataUi) {
        if (itemDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateViewState() RETURN, itemDataUi == NULL");
            return;
        }
        int position = getItemPositionByScenarioKey(itemDataUi.key);
        if (position < 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateViewState() RETURN, position = "
                    + position + ", scenarioKey = " + itemDataUi.key);
            return;
        }
        ItemViewHolder viewHolder = this.getViewHolderByPosition(position);
        if (viewHolder == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateViewState() viewHolder == NULL, position = "
                    + position);
            return;
        }
        viewHolder.updateControllerState(itemDataUi.checked);
    }

    /**
     * This is a linear scan over the tracked holders, and it returns null when no holder carries
     * the position.
     */
    private ItemViewHolder getViewHolderByPosition(int position) {
        synchronized (ITEM_VIEW_HOLDERS) {
            for (ItemViewHolder holder : ITEM_VIEW_HOLDERS) {
                if (holder.mItemPosition == position) {
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * Returns the index of the first equal key. Before returning -1, it logs the whole key list so
     * a failed lookup can be diagnosed.
     */
    private int getItemPositionByScenarioKey(String scenarioKey) {
        synchronized (SCENARIOS_KEYS) {
            for (int i = 0; i < SCENARIOS_KEYS.size(); i++) {
                if (SCENARIOS_KEYS.get(i).equals(scenarioKey)) {
                    return i;
                }
            }
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemPositionByScenarioKey() RETURN -1"
                + ", scenarioKey = " + scenarioKey + ", KEYS_OF_GROUPS = " + Arrays.toString(SCENARIOS_KEYS.toArray()));
        return NUMBER_UNDEFINED;
    }

    /**
     * Each holder stores its own position in mItemPosition, which is set on bind and updated by
     * swapPositionInViewHolders. Click handlers and lookups rely on that stored value.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        final ImageView mIvIco;
        final TextView mTvName;
        final TextView mTvSummary;

        final View mItemView;
        final View mButSettings;

        /**
         * volatile makes a position written by one thread visible to a click callback or lookup
         * running on another.
         */
        volatile int mItemPosition;

        /**
         * The checked value that the icon currently shows.
         */
        boolean mCheckedState;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.mIvIco = itemView.findViewById(R.id.iv_scenario_list_item_ico);
            this.mTvName = itemView.findViewById(R.id.tv_scenario_list_item_title);
            this.mTvSummary = itemView.findViewById(R.id.tv_scenario_list_item_summary);
            this.mButSettings = itemView.findViewById(R.id.iv_scenario_item_settings);
            this.mItemView = itemView;
            // This first bind uses the default position 0 until onBindViewHolder assigns the real
            // position.
            this.initViews();
        }

        private void updatePositionAndSetItemDataByPosition(int position) {
            this.mItemPosition = position;
            // A failure while binding is logged instead of propagating out of onBindViewHolder.
            try {
                this.initViews();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
            }
        }

        private void initViews() {
            ScenarioItemDataUi itemDataUi;
            synchronized (ITEMS) {
                // A position beyond ITEMS leaves the views as they were. For example, with 3
                // items, position 3 returns without changing anything.
                if (ITEMS.size() <= this.mItemPosition) {
                    return;
                }
                itemDataUi = ITEMS.get(this.mItemPosition);
            }
            this.mCheckedState = itemDataUi.checked;
            this.initItemView();
            this.initViewIco(this.mCheckedState);
            this.initViewOfTitle(itemDataUi.title);
            this.initViewOfSummary(itemDataUi.description);
            this.initButSettings();
            this.setItemBackground();
        }

        private void initViewOfTitle(String title) {
            mTvName.setText(title);
        }

        private void initViewOfSummary(String summary) {
            mTvSummary.setText(summary);
        }

        private void initItemView() {
            // The listener is reassigned on every bind. It reads mItemPosition at click time, so
            // after a drag the key follows the holder's updated position, and an out-of-range
            // index is caught and logged.
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        try {
                            String key;
                            synchronized (ITEMS) {
                                key = ITEMS.get(mItemPosition).key;
                            }
                            mListener.onClickMainLayout(key);
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initItemView onClick() Exception = " + e);
                        }
                    }
                }
            });
        }

        private void initViewIco(boolean checked) {
            // The shared checked and unchecked drawables are reused, so no new icon is created per
            // row.
            Drawable drawable = checked ? mDrChecked : mDrUnchecked;
            mIvIco.setImageDrawable(drawable);
            // Like the row click, the icon click resolves the key at click time and reports it
            // through onClickIco.
            mIvIco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        try {
                            String key;
                            synchronized (ITEMS) {
                                key = ITEMS.get(mItemPosition).key;
                            }
                            mListener.onClickIco(key);
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewIco onClick() Exception = " + e);
                        }
                    }
                }
            });
        }

        private void initButSettings() {
            // The settings button follows the same key lookup as the row click and reports it
            // through onClickSettings.
            mButSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        try {
                            String key;
                            synchronized (ITEMS) {
                                key = ITEMS.get(mItemPosition).key;
                            }
                            mListener.onClickSettings(key);
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initButSettings onClick() Exception = " + e);
                        }
                    }
                }
            });
        }

        @Override
        public void onItemSelected() {
            ViewHelper.setBackground(mItemView, mItemBgSwap);
        }

        @Override
        public void onItemClear() {
            this.setItemBackground();
        }

        private void setItemBackground() {
            ScenarioItemDataUi itemDataUi;
            synchronized (ITEMS) {
                if (ITEMS.size() <= this.mItemPosition) {
                    return;
                }
                itemDataUi = ITEMS.get(this.mItemPosition);
            }
            // The failed flag selects the failed-state background. Both drawables are fetched
            // fresh from the app context on each call, unlike the shared fields.
            Drawable bg = itemDataUi.failed
                    ? ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state)
                    : ContextCompat.getDrawable(AppCore.getContext(), R.drawable.visual_group_item_view_bg);
            ViewHelper.setBackground(mItemView, bg);
        }

        /**
         * Only the icon and its click listener are refreshed; the title, summary and background
         * stay as they are.
         */
        void updateControllerState(boolean checked) {
            this.mCheckedState = checked;
            this.initViewIco(checked);
        }
    }

}
