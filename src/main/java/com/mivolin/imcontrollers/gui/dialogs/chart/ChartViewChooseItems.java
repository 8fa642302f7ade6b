/*
 * Shows a list of chart entity titles, one row per key, and reports the chosen keys to a callback.
 * The adapter keeps a parallel list of checked flags whose index matches the insertion order of
 * its titles map, and each row's hidden checkbox writes its flag through a change listener. The
 * apply button is hidden, so selection is reported on each row tap: the tap flips the checkbox,
 * which updates the flag, and then the full set of checked keys goes to the callback.
 */
package com.mivolin.imcontrollers.gui.dialogs.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.chart.ui.ChartEntityKey;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class ChartViewChooseItems extends LinearLayout{

    private static final String TAG = "1m_c"+ChartViewChooseItems.class.getSimpleName();
    private static final String TAG_LOG = "c"+ChartViewChooseItems.class.getSimpleName()+" ";

    private IChartViewChooseItemsCallback mCallback;

    private ChartItemsAdapter mAdapter;

    /**
     * Creates an empty layout: nothing is inflated and no adapter or callback is set.
     */
    public ChartViewChooseItems(Context context) {
        super(context);
    }

    /**
     * The callback is stored before the views are built so row taps can report at once.
     */
    public ChartViewChooseItems(Context context, LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeys, IChartViewChooseItemsCallback callback) {
        super(context);
        mCallback=callback;
        initViews(context, entitiesTitlesByKeys);
    }

    private void initViews(Context context, LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeys){
        LayoutInflater.from(context).inflate(R.layout.dialog_chart_choose_entities, this, true);
        initRecyclerView(entitiesTitlesByKeys);
        initButApply();
    }

    private void initRecyclerView(LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeys) {
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.dialog_chart_choose_entities_items);
        recyclerView.setHasFixedSize(true);
        mAdapter = new ChartItemsAdapter(entitiesTitlesByKeys);
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(AppCore.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * The button stays hidden but keeps a listener that sends the same selection a row tap does.
     */
    private void initButApply(){
        findViewById(R.id.dialog_chart_choose_entities_but_apply).setVisibility(GONE);
        findViewById(R.id.dialog_chart_choose_entities_but_apply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemsSelected();
            }
        });
    }

    /**
     * Without a callback the selection is not collected at all.
     */
    private void onItemsSelected(){
        if(mCallback!=null){
            LinkedHashSet<ChartEntityKey> itemsKeys=mAdapter.getNumbersOfSelectedItems();
            mCallback.onItemsSelected(itemsKeys);
        }
    }

    class ChartItemsAdapter extends RecyclerView.Adapter<ChartItemsAdapter.ItemViewHolder>{

        private static final String TAG = "1m_cChartItemsAdapter";
        private static final String TAG_LOG = "cChartItemsAdapter ";

        /**
         * One flag per title, all false at start; index i refers to the i-th key of
         * TITLES_BY_KEYS.
         */
        private final ArrayList<Boolean> CHECKED_STATE =new ArrayList<Boolean>();

        /**
         * Holders created or bound by this adapter; binding drops other holders recorded for the
         * same position.
         */
        private final ArrayList<ItemViewHolder> ITEM_VIEW_HOLDERS =new ArrayList<ItemViewHolder>();

        private final LinkedHashMap<ChartEntityKey, String> TITLES_BY_KEYS=new LinkedHashMap<ChartEntityKey, String>();

        /**
         * Copies the mappings into its own map and adds one false flag per title, so three titles
         * give [false, false, false].
         */
        ChartItemsAdapter(LinkedHashMap<ChartEntityKey, String> entitiesTitlesByKeys){
            TITLES_BY_KEYS.putAll(entitiesTitlesByKeys);
            synchronized (CHECKED_STATE) {
                CHECKED_STATE.clear();
                synchronized (TITLES_BY_KEYS) {
                    for (int i = 0; i < TITLES_BY_KEYS.size(); i++) {
                        CHECKED_STATE.add(false);
                    }
                }
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_choose_entities, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(itemLayoutView);
            synchronized (ITEM_VIEW_HOLDERS){
                ITEM_VIEW_HOLDERS.add(viewHolder);
            }
            return viewHolder;
        }

        /**
         * Recycled holders keep their old itemPosition until rebound, so other entries claiming
         * this position are dropped first and the bound holder is recorded if it is not yet
         * listed.
         */
        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);
            synchronized (ITEM_VIEW_HOLDERS) {
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder holderForExcept){
            Set<ItemViewHolder> excludeOldSet=new HashSet<ItemViewHolder>();
            synchronized (ITEM_VIEW_HOLDERS){
                for(ItemViewHolder holder:ITEM_VIEW_HOLDERS){
                    if(holder.itemPosition==position&&!holder.equals(holderForExcept)){
                        excludeOldSet.add(holder);
                    }
                }
                ITEM_VIEW_HOLDERS.removeAll(excludeOldSet);
            }
        }

        @Override
        public int getItemCount() {
            return TITLES_BY_KEYS.size();
        }

        /**
         * Walks the flags in order, so keys come out in list order; flags [true, false, true] give
         * the first and third keys.
         */
        LinkedHashSet<ChartEntityKey> getNumbersOfSelectedItems(){
            LinkedHashSet<ChartEntityKey> itemsKeys=new LinkedHashSet<ChartEntityKey>();
            synchronized (CHECKED_STATE){
                for(int i=0;i<CHECKED_STATE.size();i++){
                    if(CHECKED_STATE.get(i)){
                        itemsKeys.add(getKeyByIndex(i));
                    }
                }
            }
            return itemsKeys;
        }

        /**
         * Linear scan of the key order; an index past the end yields a new key (0, 0, 0).
         */
        private ChartEntityKey getKeyByIndex(int index){
            synchronized (TITLES_BY_KEYS) {
                int ikey = 0;
                for (ChartEntityKey key : TITLES_BY_KEYS.keySet()) {
                    if (ikey == index) {
                        return key;
                    }
                    ikey++;
                }
            }
            return new ChartEntityKey((byte)0, (byte)0, 0);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder{
            final View container;
            final CheckBox chState;
            final TextView tvTitle;

            /**
             * Position from the latest bind; the click and check handlers read it when the event
             * fires, so a recycled holder acts on its current row. volatile makes each write
             * visible to other threads.
             */
            volatile int itemPosition;

            ItemViewHolder(View view) {
                super(view);
                container=view.findViewById(R.id.item_container);
                chState=(CheckBox)view.findViewById(R.id.item_selected_state) ;
                tvTitle=(TextView)view.findViewById(R.id.item_title) ;
            }

            /**
             * itemPosition is set before the init steps read it; an exception in any step is
             * logged and the steps after it are skipped.
             */
            void updatePositionAndSetItemDataByPosition(int position){
                itemPosition=position;
                try {
                    initContainer();
                    initChbState();
                    initTvTitle();
                }
                catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"updatePositionAndSetItemDataByPosition() Exception = "+e);
                }
            }

            /**
             * Toggling runs before reporting so the reported set already includes this tap.
             */
            private void initContainer(){
                container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleState();
                        onItemsSelected();
                    }
                });
            }

            /**
             * Only sets the checkbox; the flag changes through the checkbox listener, which fires
             * when the checked state actually changes.
             */
            private void toggleState(){
                try {
                    boolean newState;
                    synchronized (CHECKED_STATE) {
                        Boolean currentState=CHECKED_STATE.get(itemPosition);
                        newState=!currentState;
                    }
                    chState.setChecked(newState);
                }
                catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"toggleState() Exception = "+e);
                }
            }

            /**
             * The checkbox stays hidden and only carries state. It takes the stored flag when the
             * position is in range, and the listener then copies every later change back into the
             * flag at itemPosition.
             */
            private void initChbState(){
                chState.setVisibility(View.GONE);
                synchronized (CHECKED_STATE) {
                    if (CHECKED_STATE.size() > itemPosition) {
                        Boolean currentState = CHECKED_STATE.get(itemPosition);
                        chState.setChecked(currentState);
                    }
                }
                chState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setState(isChecked);
                    }
                });
            }

            private void setState(boolean checked){
                try {
                    synchronized (CHECKED_STATE) {
                        CHECKED_STATE.set(itemPosition , checked);
                    }
                }
                catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"setState() Exception = "+e);
                }
            }

            /**
             * Finds the title through the key at this position; a missing title leaves the
             * previous text in place.
             */
            private void initTvTitle(){
                tvTitle.setTextColor(ThemeHelper.getMainTextColor());
                ChartEntityKey key=getKeyByIndex(itemPosition);
                String value=null;
                synchronized (TITLES_BY_KEYS){
                    value=TITLES_BY_KEYS.get(key);
                }
                if(value!=null){
                    tvTitle.setText(value);
                }
            }

        }
    }

    /**
     * Receives the keys of checked rows in list order; the set may be empty.
     */
    public interface IChartViewChooseItemsCallback {
        void onItemsSelected(LinkedHashSet<ChartEntityKey> entitiesKeys);
    }

}
