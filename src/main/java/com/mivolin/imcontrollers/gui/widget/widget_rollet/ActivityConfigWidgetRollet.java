/*
 * Configuration screen for a rollet home-screen widget. onCreate reads the widget id from the
 * launching intent and presets a cancelled result. It then shows the controller systems in a
 * spinner and, for the selected system, that system's entities in a RecyclerView. Picking a system
 * rebuilds the entity list, and typing in the search view, shown only when there are more than
 * eight entities, rebuilds it from a filtered copy. Tapping an entity stores widget type 4 and the
 * entity key in preferences, redraws the widget and returns RESULT_OK. When a pattern lock is
 * required, onStart opens the lock screen, and a cancelled lock closes the activity with the
 * cancelled result still set.
 */
package com.mivolin.imcontrollers.gui.widget.widget_rollet;

import android.app.Activity;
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
import com.mivolin.core_1msmartphone.model.widget.widget_rollet.WidgetRolletUtils;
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

public class ActivityConfigWidgetRollet extends AppCompatActivity {

    private static final String TAG = "1m_c" + ActivityConfigWidgetRollet.class.getSimpleName();
    private static final String TAG_LOG = "cActivityConfigWidgetRollet ";

    /**
     * The search view is hidden when a system has at most this many entities: 8 entities hides it,
     * 9 shows it.
     */
    private static final int MAX_COUNT_OF_ITEMS_OF_ENTITY_WITHOUT_SEARCHVIEW = 8;

    /**
     * Request code for the lock screen, checked in onActivityResult.
     */
    private static final int ACTIVITY_LOCK = 0;

    /**
     * System titles keyed by system key, filled once in initObjects. Insertion order matters
     * because a spinner position indexes both the values list given to the adapter and this map's
     * keySet.
     */
    private final LinkedHashMap<String, String> SYSTEMS_TITLES_BY_KEYS = new LinkedHashMap<>();

    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id, which makes onCreate call
     * finish.
     */
    private int mWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Carries the widget id and is reused for both the cancelled result and the OK result.
     */
    private Intent resultValue;

    private ArrayAdapter<String> mSystemsAdapter;
    private Toolbar toolbar;
    /**
     * Set only when the lock screen returns RESULT_OK. It is never cleared afterwards, so later
     * onStart calls on this instance skip the lock.
     */
    private boolean lockVerified;

    /**
     * True from launching the lock screen until its result is handled.
     */
    private boolean lockRequested;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras != null)
            mWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // finish() does not return from onCreate, so the result setup and layout inflation below
        // still run.
        if (mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish();

        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);

        // The cancelled result is preset so that leaving without picking an entity reports
        // cancellation to the widget host; finishWork replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED, resultValue);

        setContentView(R.layout.config_widget_rollet);

        // initObjects must run before initViews, because initViews reads the adapter that
        // initObjects builds.
        initToolbar();
        initObjects();
        initViews();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.app_name));
            toolbar.setNavigationIcon(null);

            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            setTitleTypeface();
        }
    }

    private void setTitleTypeface() {
        TextView tvToolbar = ViewHelper.getToolBarTitleAsTextView(toolbar);
        if (tvToolbar != null) {
            tvToolbar.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }

    private void initObjects() {
        // The map keeps the order returned by the manager, and the spinner positions depend on
        // that order.
        SYSTEMS_TITLES_BY_KEYS.putAll(ControllersSystemsManager.getInstance().getAllSystemsNamesByKeys());

        List<String> systemsTitles = new ArrayList<>(SYSTEMS_TITLES_BY_KEYS.values());

        // The titles list has the same order as the map's keys, so spinner position i corresponds
        // to the i-th key.
        mSystemsAdapter = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, systemsTitles);

        mSystemsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initViews() {
        int systemsCount = mSystemsAdapter.getCount();

        // With no systems, the selectors and the list are hidden and a message is shown, so no
        // entity list is ever built.
        if (systemsCount == 0) showViewSystemsAbsent();
        else initSpSystem();
    }

    private void showViewSystemsAbsent() {
        findViewById(R.id.widget_rollet_config_systems_label).setVisibility(View.GONE);
        findViewById(R.id.widget_rollet_systems).setVisibility(View.GONE);
        findViewById(R.id.widget_rollet_config_search_view).setVisibility(View.GONE);
        findViewById(R.id.widget_rollet_config_items).setVisibility(View.GONE);

        TextView tvSystemsAbsent = findViewById(R.id.widget_rollet_config_text);
        tvSystemsAbsent.setText(getString(R.string.widget_text_systems_absent));
        tvSystemsAbsent.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent));
    }

    private void initSpSystem() {
        Spinner spSystem = findViewById(R.id.widget_rollet_systems);

        // Preselects the system that holds the widget's saved entity, or index 0 when there is
        // none.
        int selectedItem = getSystemIndexByWidgetSettings();

        spSystem.setAdapter(mSystemsAdapter);

        // Clamps an out-of-range index to the first system.
        if (selectedItem >= mSystemsAdapter.getCount()) selectedItem = 0;

        spSystem.setSelection(selectedItem);

        // Every selection rebuilds the entity list and the search view for the newly chosen
        // system.
        spSystem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long itemId) {
                initItemsBySelectedSystem(itemPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Falls back to 0 when no entity is saved, when the saved entity yields an empty system key,
     * or when that key is no longer in the map. For example, if the saved entity belongs to the
     * third key, the method returns 2.
     */
    private int getSystemIndexByWidgetSettings() {
        int defaultSystemIndex = 0;

        String widgetEntity = PreferencesHelper.getWidgetEntity(mWidgetId, "");
        if (widgetEntity.equals("")) return defaultSystemIndex;

        String systemKey = WidgetRolletUtils.getSystemKey(widgetEntity);
        if (systemKey.equals("")) return defaultSystemIndex;

        List<String> systemsKeys = new ArrayList<>(SYSTEMS_TITLES_BY_KEYS.keySet());
        int index = CollectionHelper.getIndexOfElementInListOfString(systemsKeys, systemKey);

        return (index >= 0) ? index : defaultSystemIndex;
    }

    private void initItemsBySelectedSystem(int selectedSystemIndex) {
        // Turns the spinner position into a system key through the keySet order, which is the same
        // order the adapter's titles use.
        String systemKey = CollectionHelper.getElementByIndex_Strings(SYSTEMS_TITLES_BY_KEYS.keySet(), selectedSystemIndex);
        LinkedHashMap<String, String> entitiesTitlesByKeys = createEntitiesTitlesByKeys(systemKey);
        initRvSelectEntity(entitiesTitlesByKeys);
        // The search view captures the full, unfiltered map, so each query filters from all of the
        // system's entities rather than from the previous result.
        initSearchViewSelectEntity(entitiesTitlesByKeys);
    }

    private LinkedHashMap<String, String> createEntitiesTitlesByKeys(String systemKey) {
        return WidgetUtils.createEntitiesTitlesByKeys_Rollet(systemKey);
    }

    private void initRvSelectEntity(LinkedHashMap<String, String> entitiesTitlesByKeys) {
        RecyclerView rvItems = findViewById(R.id.widget_rollet_config_items);
        // A new adapter is created on every call and replaces the previous one.
        rvItems.setHasFixedSize(false);
        rvItems.setLayoutManager(new LinearLayoutManager(AppCore.getContext()));
        RecycleViewAdapterWidgetEntities rvAdapter = new RecycleViewAdapterWidgetEntities(entitiesTitlesByKeys);
        rvItems.setAdapter(rvAdapter);
    }

    private void initSearchViewSelectEntity(final LinkedHashMap<String, String> entitiesTitlesByKeys) {
        SearchView searchViewEntities = findViewById(R.id.widget_rollet_config_search_view);

        // Hiding the search view here also covers switching to a system with few entities after
        // one with many.
        if (entitiesTitlesByKeys == null ||
                entitiesTitlesByKeys.size() <= MAX_COUNT_OF_ITEMS_OF_ENTITY_WITHOUT_SEARCHVIEW) {
            searchViewEntities.setVisibility(View.GONE);
            return;
        }

        searchViewEntities.setVisibility(View.VISIBLE);
        // search_src_text is the id of the text field inside the AppCompat SearchView.
        TextView tvSearchText = searchViewEntities.findViewById(R.id.search_src_text);
        tvSearchText.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent));
        FontHelper.replaceFont(AppCore.getContext(), tvSearchText);

        searchViewEntities.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView default. Filtering
                // happens only on text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filterItemsOfStepEntity(entitiesTitlesByKeys, query);
                return false;
            }
        });
    }

    /**
     * Replaces the list with a new adapter over the filtered map. An empty query keeps every
     * entity, because every string contains "".
     */
    private void filterItemsOfStepEntity(LinkedHashMap<String, String> entitiesTitlesByKeys, String searchPhrase) {
        LinkedHashMap<String, String> filteredEntitiesTitlesByKeys = filterEntitiesByTitles(entitiesTitlesByKeys, searchPhrase);
        initRvSelectEntity(filteredEntitiesTitlesByKeys);
    }

    /**
     * Keeps the entries whose title contains the query, ignoring case, in the original key order,
     * and skips null titles. For example, the title "Kitchen" with the query "KIT" becomes
     * "kitchen" containing "kit", so it is kept.
     */
    private LinkedHashMap<String, String> filterEntitiesByTitles(LinkedHashMap<String, String> entitiesTitlesByKeys, String substring) {
        LinkedHashMap<String, String> filteredEntitiesTitlesByKeys = new LinkedHashMap<>();

        String searchPhrase = substring.toLowerCase();

        for (String stepEntityKey : entitiesTitlesByKeys.keySet()) {
            String stepEntityTitle = entitiesTitlesByKeys.get(stepEntityKey);

            if (stepEntityTitle == null) continue;

            stepEntityTitle = stepEntityTitle.toLowerCase();

            if (stepEntityTitle.contains(searchPhrase)) {
                filteredEntitiesTitlesByKeys.put(stepEntityKey, entitiesTitlesByKeys.get(stepEntityKey));
            }
        }

        return filteredEntitiesTitlesByKeys;
    }

    /**
     * The order matters: the settings are saved, then the widget is redrawn, then RESULT_OK is
     * returned and the activity closes.
     */
    private void onItemClick(String entityKey) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemClick() itemKey = " + entityKey);

        saveWidgetSetting(entityKey);

        updateWidget();

        finishWork();
    }

    private void saveWidgetSetting(String entityKey) {
        // Both values are stored under this widget's id before updateWidget runs.
        PreferencesHelper.setWidgetType(mWidgetId, 4);
        PreferencesHelper.setWidgetEntity(mWidgetId, entityKey);
    }

    private void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        WidgetRollet.updateWidget(this, appWidgetManager, mWidgetId);
    }

    private void finishWork() {
        // Overrides the RESULT_CANCELED set in onCreate, using the same intent with the widget id.
        setResult(Activity.RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The lock screen is shown on every start until an OK result arrives. lockVerified lives
        // only in this instance, so a recreated activity asks again. onStart runs again when the
        // lock screen returns, before its result arrives, so lockRequested keeps it from asking
        // a second time.
        if (LockManager.getInstance().needVerifiedPatternLock() && !lockVerified && !lockRequested) {
            showLockActivity();
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStart() finish");
    }

    /**
     * Adapter over its own copy of the key-to-title map. A position maps to a key by walking the
     * keys in insertion order. Every holder it creates is remembered so that removeItem can shift
     * the positions stored in them.
     */
    class RecycleViewAdapterWidgetEntities extends RecyclerView.Adapter<RecycleViewAdapterWidgetEntities.ItemViewHolder> {

        private static final String TAG = "1m_csRecycleViewAdapterForVariantsOfParam";

        /**
         * Holds every holder this adapter has created, including ones not currently on screen.
         * Access is synchronized on the set.
         */
        private final Set<ItemViewHolder> VIEW_HOLDERS = new LinkedHashSet<>();

        private final LinkedHashMap<String, String> mItems = new LinkedHashMap<>();

        RecycleViewAdapterWidgetEntities(LinkedHashMap<String, String> items) {
            mItems.putAll(items);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View viewItem = layoutInflater.inflate(R.layout.item_widget_entity, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(viewItem, parent);

            synchronized (VIEW_HOLDERS) {
                VIEW_HOLDERS.add(itemViewHolder);
            }

            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.setItemDataByPosition(position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Removes the entry for a key and shifts the stored positions of later holders down by one
         * before notifying the RecyclerView. For example, removing position 2 turns holders at 3
         * and 4 into 2 and 3. An unknown key does nothing.
         */
        public void removeItem(String key) {
            int position = getItemPositionByKey(key);
            if (position < 0) return;

            mItems.remove(key);

            decreasePositionInViewHolders(position);

            notifyItemRemoved(position);
        }

        /**
         * Linear scan over the key order, returning -1 when the key is absent.
         */
        private int getItemPositionByKey(String key) {
            int index = 0;

            for (String itemKey : mItems.keySet()) {
                if (itemKey.equals(key)) {
                    return index;
                }

                index++;
            }

            return -1;
        }

        /**
         * Holders at or before the removed position keep their position, and only later ones are
         * decremented.
         */
        private void decreasePositionInViewHolders(int position) {
            synchronized (VIEW_HOLDERS) {
                for (ItemViewHolder vh : VIEW_HOLDERS) {
                    int oldPosition = vh.position;
                    if (oldPosition <= position) continue;

                    int newPosition = oldPosition - 1;
                    vh.position = newPosition;
                }
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            final ViewGroup parent;

            final TextView tvText;

            /**
             * Stays -1 until the holder is bound. Any position outside the item range makes
             * getItemKey return "".
             */
            private int position = -1;

            ItemViewHolder(View viewItem, ViewGroup parent) {
                super(viewItem);

                this.parent = parent;

                tvText = viewItem.findViewById(R.id.widget_config_item);
            }

            void setItemDataByPosition(int position) {
                this.position = position;

                initTvText();
            }

            /**
             * The click listener looks up the key when clicked, not when bound, so it sees any
             * position shifted by removeItem.
             */
            private void initTvText() {
                tvText.setText(getItemTitle());

                tvText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String itemKey = getItemKey();
                        onItemClick(itemKey);
                    }
                });
            }

            private String getItemTitle() {
                final String itemKey = getItemKey();
                // An empty key, meaning an out-of-range position, shows an empty title instead of
                // looking it up.
                return (!itemKey.equals("")) ? mItems.get(itemKey) : "";
            }

            /**
             * Advances the key iterator position + 1 times: position 0 gives the first key, and
             * position 2 gives the third. The range check above keeps next() from running past the
             * end.
             */
            private String getItemKey() {
                String itemKey = "";

                if (position < 0 || position >= mItems.size()) return itemKey;

                Iterator<String> iterItemKey = mItems.keySet().iterator();

                for (int i = 0; i <= this.position; i++) {
                    itemKey = iterItemKey.next();
                }

                return itemKey;
            }
        }
    }

    private void showLockActivity() {
        Intent intent = new Intent(this, LockInputActivity.class);
        // The flag is set before launching so that the onStart run when the lock screen returns
        // does not launch it again.
        lockRequested = true;
        startActivityForResult(intent, ACTIVITY_LOCK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onActivityResult() requestCode = " + requestCode);
        // Results for other request codes are ignored.
        if (requestCode == ACTIVITY_LOCK) handleActivityLockResult(resultCode);
    }

    private void handleActivityLockResult(int resultCode) {
        // Cleared for every result. A code other than OK or CANCELED leaves lockVerified false, so
        // the next onStart asks again.
        lockRequested = false;
        if (resultCode == Activity.RESULT_CANCELED) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleActivityLockResult() resultCode = RESULT_CANCELED");
            // Closing here leaves the RESULT_CANCELED set in onCreate as the activity's result.
            finish();
        } else if (resultCode == Activity.RESULT_OK) {
            lockVerified = true;
        }
    }
}
