/*
 * Configuration screen for an impulse-channel home-screen widget. onCreate reads the widget id,
 * presets a cancelled result and fills a spinner with system titles. Picking a system loads that
 * system's entities from WidgetUtils into a RecyclerView, and a SearchView filters them by title
 * once there are more than eight. Tapping an entity stores widget type 2 and the entity key for
 * this widget id, redraws the widget through WidgetImpulseChannel and finishes with RESULT_OK.
 * When LockManager requires a pattern lock, onStart first opens LockInputActivity, and cancelling
 * that closes the screen.
 */
package com.mivolin.imcontrollers.gui.widget.widget_impulse_channel;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.lock.LockManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.widget.WidgetUtils;
import com.mivolin.core_1msmartphone.model.widget.widget_impulse_channel.WidgetImpulseChannelUtils;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.lock.lock_input.LockInputActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ActivityConfigWidgetImpulseChannel extends AppCompatActivity {
    private final static String TAG = "1m_c"+ActivityConfigWidgetImpulseChannel.class.getSimpleName();
    private final static String TAG_LOG = "c"+ActivityConfigWidgetImpulseChannel.class.getSimpleName()+" ";
    /**
     * This request code ties the result in onActivityResult back to the lock screen started by
     * showLockActivity.
     */
    private final static int ACTIVITY_LOCK = 0;

    /**
     * Entity lists of eight or fewer hide the search box; nine or more show it.
     */
    private final static int MAX_COUNT_OF_ITEMS_OF_ENTITY_WITHOUT_SEARCHVIEW = 8;
    /**
     * Maps system keys to titles in insertion order. The spinner adapter is built from the values
     * of this map, so spinner position i matches the i-th key of keySet.
     */
    private final LinkedHashMap<String, String> SYSTEMS_TITLES_BY_KEYS = new LinkedHashMap();
    private ArrayAdapter<String> mSystemsAdapter;

    /**
     * The id stays INVALID_APPWIDGET_ID when the launching intent carries no widget id extra.
     */
    private int mWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Intent resultValue;
    private Toolbar toolbar;

    /**
     * Set only when the lock screen returns RESULT_OK, and kept for the life of this activity
     * instance.
     */
    private boolean lockVerified;

    /**
     * True from the launch of the lock screen until its result is handled.
     */
    private boolean lockRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the views are inflated
        // with it.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        // Presetting RESULT_CANCELED with the widget id means that leaving without a choice
        // reports a cancel for this widget. Only finishWork replaces it with RESULT_OK.
        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
        setResult(RESULT_CANCELED, resultValue);

        setContentView(R.layout.config_widget_impulse_channel);
        initToolbar();
        initObjects();
        initViews();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.app_name));
            toolbar.setNavigationIcon(null);
            setSupportActionBar(toolbar);
            final ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
            }

            setTitleTypeface();
        }
    }

    private void setTitleTypeface() {
        TextView tvTitle = ViewHelper.getToolBarTitleAsTextView(toolbar);
        if (tvTitle != null) {
            tvTitle.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }

    private void initObjects() {
        // Fills the ordered key-to-title map. Both the adapter list and the index lookups below
        // are derived from it.
        SYSTEMS_TITLES_BY_KEYS.putAll(ControllersSystemsManager.getInstance().
                getAllSystemsNamesByKeys());
        final List<String> systems = new ArrayList(SYSTEMS_TITLES_BY_KEYS.values());
        mSystemsAdapter = new ArrayAdapter(AppCore.getContext(), R.layout.spinner_simple_item,
                systems);
        mSystemsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initViews() {
        // With no systems, the spinner, search box and list are hidden and a message is shown in
        // their place.
        if (mSystemsAdapter.getCount() == 0) {
            showViewSystemsAbsent();
        } else {
            initSpSystem();
        }
    }

    /**
     * Show text view instead of recycle view
     */
    private void showViewSystemsAbsent() {
        findViewById(R.id.widget_impulse_channel_config_systems_label).setVisibility(View.GONE);
        findViewById(R.id.widget_impulse_channel_systems).setVisibility(View.GONE);
        findViewById(R.id.widget_impulse_channel_config_search_view).setVisibility(View.GONE);
        findViewById(R.id.widget_impulse_channel_config_items).setVisibility(View.GONE);

        TextView tvText = (TextView) findViewById(R.id.widget_impulse_channel_config_text);
        tvText.setText(getString(R.string.widget_text_systems_absent));
        tvText.setTextColor(ContextCompat.getColor(AppCore.getContext(),
                R.color.colorAccent));
    }

    private void initSpSystem() {
        Spinner spinner = (Spinner) findViewById(R.id.widget_impulse_channel_systems);
        // The saved system index is clamped before use. For example, an index of 5 with three
        // systems falls back to 0.
        int position = getSystemIndexByWidgetSettings();
        spinner.setAdapter(mSystemsAdapter);
        spinner.setSelection(position >= mSystemsAdapter.getCount() ? 0 : position);
        // A Spinner also reports its initial selection, so the entity list is filled for the
        // preselected system without a separate call.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                initItemsBySelectedSystem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Returns the spinner position of the system saved for this widget. It returns 0 when no
     * entity is saved, when no system key can be extracted from it, or when that key is no longer
     * among the systems.
     */
    private int getSystemIndexByWidgetSettings() {
        final String WIDGET_ENTITY = PreferencesHelper.getWidgetEntity(mWidgetId, "");
        if(WIDGET_ENTITY.equals("")) {
            return 0;
        }

        String systemKey = WidgetImpulseChannelUtils.getSystemKey(WIDGET_ENTITY);
        if(systemKey.equals("")) {
            return 0;
        }

        int index = CollectionHelper.getIndexOfElementInListOfString(new ArrayList<>
                (SYSTEMS_TITLES_BY_KEYS.keySet()), systemKey);
        return index >= 0 ? index : 0;
    }

    private void initItemsBySelectedSystem(int systemIndex) {
        // The value taken here is the system key at that index, not its title, and it is what
        // WidgetUtils receives.
        String systemName = CollectionHelper.getElementByIndex_Strings(SYSTEMS_TITLES_BY_KEYS.
                keySet(), systemIndex);
        LinkedHashMap<String, String> entitiesTitlesByKeys = createEntitiesTitlesByKeys(systemName);
        initRvSelectEntity(entitiesTitlesByKeys);
        initSearchViewSelectEntity(entitiesTitlesByKeys);
    }

    /**
     * @return Map (key -> title)
     */
    private LinkedHashMap<String, String> createEntitiesTitlesByKeys(String systemName) {
        return WidgetUtils.createEntitiesTitlesByKeys_Impulse
                (systemName);
    }

    private void initRvSelectEntity(LinkedHashMap<String, String> entitiesTitlesByKeys){
        RecyclerView rv = (RecyclerView) findViewById(R.id.widget_impulse_channel_config_items);
        rv.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppCore.getContext());
        rv.setLayoutManager(layoutManager);
        // Each call installs a new adapter holding its own copy of the map, including the call
        // made on every search keystroke.
        rv.setAdapter(new RecycleViewAdapterWidgetEntities(entitiesTitlesByKeys));
    }

    private void initSearchViewSelectEntity(final LinkedHashMap<String, String> entitiesTitlesByKeys) {
        SearchView searchView = (SearchView) findViewById(R.id.widget_impulse_channel_config_search_view);
        // A null map, or one with at most eight entries, leaves the search box hidden.
        if (entitiesTitlesByKeys != null &&
                entitiesTitlesByKeys.size() > MAX_COUNT_OF_ITEMS_OF_ENTITY_WITHOUT_SEARCHVIEW) {
            searchView.setVisibility(View.VISIBLE);
            // search_src_text is the SearchView's own query field; it gets the accent color and
            // the app font.
            TextView txtSearch = searchView.findViewById(R.id.search_src_text);
            txtSearch.setTextColor(ContextCompat.getColor(AppCore.getContext(),
                    R.color.colorAccent));
            FontHelper.replaceFont(AppCore.getContext(),txtSearch);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Every change rebuilds the list from the full map captured here. An empty
                    // query matches every title, because contains("") is true.
                    filterItemsOfStepEntity(entitiesTitlesByKeys, s);
                    return false;
                }
            });
        } else {
            searchView.setVisibility(View.GONE);
        }
    }

    private void filterItemsOfStepEntity(LinkedHashMap<String, String> entitiesTitlesByKeys, String titleFilter) {
        LinkedHashMap<String, String> filteredEntitiesByTitles = filterEntitiesByTitles(entitiesTitlesByKeys, titleFilter);
        initRvSelectEntity(filteredEntitiesByTitles);
    }

    private LinkedHashMap<String, String> filterEntitiesByTitles(LinkedHashMap<String, String> entitiesTitlesByKeys, String titleFilter) {
        // Both sides are lowercased, so the match ignores case. For example, the title "Lamp"
        // matches the query "AM".
        titleFilter = titleFilter.toLowerCase();
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for(String entityKey : entitiesTitlesByKeys.keySet()) {
            String title = entitiesTitlesByKeys.get(entityKey);
            // Entries with a null title are skipped, and the LinkedHashMap keeps the surviving
            // entries in their original order.
            if(title != null && title.toLowerCase().contains(titleFilter)) {
                result.put(entityKey, title);
            }
        }
        return result;
    }

    /**
     * The setting is saved before the widget is redrawn, so updateWidget sees the new entity.
     * Finishing comes last, with RESULT_OK.
     */
    private void onItemClick(String itemKey) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onItemClick() itemKey = "+itemKey);
        saveWidgetSetting(itemKey);
        updateWidget();
        finishWork();
    }

    private void saveWidgetSetting(String itemKey) {
        // Stores the numeric widget type together with the chosen entity key, both keyed by this
        // widget id.
        PreferencesHelper.setWidgetType(mWidgetId, 2);
        PreferencesHelper.setWidgetEntity(mWidgetId, itemKey);
    }

    private void updateWidget() {
        WidgetImpulseChannel.updateWidget(this, AppWidgetManager.getInstance(this), mWidgetId);
    }

    private void finishWork() {
        // Reuses resultValue, so the OK result carries the same widget id extra as the preset
        // cancel.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lock check runs only when a pattern lock is needed. lockVerified lasts for this
        // activity instance, and onStart runs again when the lock screen returns, before its
        // result arrives, so lockRequested keeps it from being opened a second time.
        if(LockManager.getInstance().needVerifiedPatternLock()) {
            // Verify only once per launch
            if(!lockVerified && !lockRequested) {
                showLockActivity();
            }
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStart() finish");
    }

    private void showLockActivity() {
        Intent lockIntent = new Intent(this, LockInputActivity.class);
        // The flag is raised before the lock screen starts, so the onStart that runs when the lock
        // screen returns does not launch it again.
        lockRequested = true;
        startActivityForResult(lockIntent, ACTIVITY_LOCK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onActivityResult() requestCode = "
                +requestCode);
        if(requestCode == ACTIVITY_LOCK) {
            handleActivityLockResult(resultCode);
        }
    }

    private void handleActivityLockResult(int resultCode) {
        // The flag is cleared for every result code. Results other than OK or CANCELED neither
        // finish the screen nor set lockVerified, so the next onStart asks again.
        lockRequested = false;
        if(resultCode == RESULT_CANCELED){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+
                    "handleActivityLockResult() resultCode = RESULT_CANCELED");
            finish();
        } else if(resultCode == RESULT_OK) {
            lockVerified = true;
        }
    }

    /**
     * Lists entity titles from its own copy of the key-to-title map. It records every view holder
     * it creates, so removeItem can shift the positions those holders store.
     */
    class RecycleViewAdapterWidgetEntities extends RecyclerView.Adapter<RecycleViewAdapterWidgetEntities.ItemViewHolder> {
        private final static String TAG = "1m_csRecycleViewAdapterForVariantsOfParam";

        /**
         * Access to this set is synchronized wherever holders are added or their positions
         * shifted.
         */
        private final Set<ItemViewHolder> VIEW_HOLDERS = new LinkedHashSet<>();
        private final LinkedHashMap<String, String> mItems = new LinkedHashMap<>();

        RecycleViewAdapterWidgetEntities(LinkedHashMap<String, String> items) {
            mItems.putAll(items);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            final ViewGroup parent;
            final TextView tvText;
            /**
             * Stays -1 until the holder is bound, and getItemKey returns "" for it.
             */
            private int position = -1;

            ItemViewHolder(View itemView, ViewGroup parent) {
                super(itemView);

                this.parent = parent;
                this.tvText = (TextView) itemView.findViewById(R.id.widget_config_item);
            }

            void setItemDataByPosition(int position) {
                this.position = position;

                initTvText();
            }

            private void initTvText() {
                tvText.setText(getItemTitle());
                tvText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The key is looked up at click time from the holder's current position,
                        // so shifts made by removeItem change which key a later click reports.
                        final String ITEM_KEY = getItemKey();
                        ActivityConfigWidgetImpulseChannel.this.onItemClick(ITEM_KEY);
                    }
                });
            }

            private String getItemTitle() {
                String itemTitle = "";
                final String ITEM_KEY = getItemKey();
                // A position with no key gives an empty title instead of a lookup.
                if(!ITEM_KEY.equals("")) {
                    itemTitle = mItems.get(ITEM_KEY);
                }
                return itemTitle;
            }

            private String getItemKey() {
                String itemKey = "";
                // The keys are walked with the iterator position + 1 times. For example, position
                // 2 takes three next calls, and the last one returns the third key.
                if(position >= 0 && position < mItems.size()) {
                    Iterator iterator = mItems.keySet().iterator();
                    for(int i = 0; i <= ItemViewHolder.this.position; i++) {
                        itemKey = (String) iterator.next();
                    }
                }
                return itemKey;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_widget_entity, parent, false);
            ItemViewHolder holder = new ItemViewHolder(item, parent);
            synchronized (VIEW_HOLDERS) {
                VIEW_HOLDERS.add(holder);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecycleViewAdapterWidgetEntities.ItemViewHolder holder, int position) {
            holder.setItemDataByPosition(position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Removes a key and keeps the bound holders consistent. For example, removing "b" from [a,
         * b, c] at position 1 moves c's holder from 2 to 1 before notifyItemRemoved(1). An unknown
         * key changes nothing.
         */
        public void removeItem(String itemKey) {
            final int ITEM_POSITION = getItemPositionByKey(itemKey);
            if (ITEM_POSITION < 0) {
                return;
            }

            mItems.remove(itemKey);
            decreasePositionInViewHolders(ITEM_POSITION);
            notifyItemRemoved(ITEM_POSITION);
        }

        /**
         * A linear scan in map order; it returns -1 when the key is absent.
         */
        private int getItemPositionByKey(String itemKey) {
            int position = 0;
            for(String key: mItems.keySet()) {
                if(key.equals(itemKey)) {
                    return position;
                }
                position++;
            }
            return -1;
        }

        private void decreasePositionInViewHolders(int position) {
            synchronized (VIEW_HOLDERS) {
                for (ItemViewHolder holder : VIEW_HOLDERS) {
                    // Only holders strictly after the removed position are decremented; the holder
                    // at that position keeps its number.
                    if (holder.position > position) {
                        holder.position--;
                    }
                }
            }
        }
    }
}
