/*
 * Lets the user pick what a home-screen widget shows. It reads the widget id from the launching
 * intent and sets a cancelled result up front. It fills a spinner with system titles, and each
 * selection rebuilds a clickable entity list, plus a search box once the list passes a size
 * threshold. Clicking an entity stores it in preferences against the widget id, redraws the widget
 * and returns RESULT_OK. While onStart finds a pattern lock required, it first opens the lock
 * screen, and a cancel there closes this activity. Spinner positions and entity rows are mapped
 * back to keys through the insertion order of LinkedHashMaps.
 */
package com.mivolin.imcontrollers.gui.widget.widget_static_channel;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.mivolin.core_1msmartphone.model.widget.widget_static_channel.WidgetStaticChannelUtils;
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

public class ActivityConfigWidgetStaticChannel extends AppCompatActivity {
    private static final String TAG = "1m_cActivityConfigWidgetStaticChannel";
    private static final String TAG_LOG = "cActivityConfigWidgetStaticChannel ";

    /**
     * возможные айдишники для активити, которые отсылаются как коды в startActivityForResult()
     */
    private static final int ACTIVITY_LOCK = 0;

    /**
     * The search box appears only when a system has more entities than this. With 9 entities it is
     * visible; with 8 or fewer it stays hidden.
     */
    private static final int MAX_COUNT_OF_ITEMS_OF_ENTITY_WITHOUT_SEARCH_VIEW = 8;

    /**
     * Maps system key to system title. Spinner positions come from values() and are turned back
     * into keys through keySet(), so both rely on this map's insertion order staying fixed.
     */
    private final LinkedHashMap<String, String> SYSTEMS_TITLES_BY_KEYS = new LinkedHashMap<>();

    private Toolbar toolbar;

    /**
     * внимание! Android всегда отдает значение = 0 (если его не передать), нельзя отдавать такое значение активити
     */
    private int mWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Holds the system titles in map order. A count of zero makes initViews show the "no systems"
     * message instead of the spinner.
     */
    private ArrayAdapter<String> mSystemsAdapter;

    /**
     * Carries the widget id and is sent back with both the cancelled and the OK result.
     */
    private Intent resultValue;

    /**
     * Set only by an OK result from the lock screen and never cleared in this class, so one
     * verification lasts for this activity instance.
     */
    private boolean lockVerified;

    /**
     * True from the moment the lock screen is launched until its result is handled.
     */
    private boolean lockRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated layout
        // picks it up.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);

        getWidgetIdFromIntent();
        // Runs after the id is read, because the result intent must carry it. RESULT_CANCELED is
        // set at once, so leaving by back or by the lock screen tells the widget host that
        // configuration was abandoned.
        createResultAndAddWidgetId();
        setContentView(R.layout.config_widget_static_channel);

        initToolbar();
        initObjects();
        initViews();
    }

    private void getWidgetIdFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra leaves the id as INVALID_APPWIDGET_ID, which the check below turns
            // into finish().
            mWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // если widgetId некорректен, закрываем активити
        if (mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    private void createResultAndAddWidgetId() {
        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
        setResult(RESULT_CANCELED, resultValue);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.app_name));
            toolbar.setNavigationIcon(null);
            setSupportActionBar(toolbar);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
            }
            // Runs only after setSupportActionBar, because the title view is looked up inside the
            // toolbar.
            setTitleTypeface();
        }
    }

    private void setTitleTypeface() {
        TextView toolbarTitle = ViewHelper.getToolBarTitleAsTextView(this.toolbar);
        if (toolbarTitle != null) {
            toolbarTitle.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }

    private void initObjects() {
        ControllersSystemsManager manager = ControllersSystemsManager.getInstance();
        // putAll inserts entries in the source map's iteration order, and that order fixes the
        // spinner order.
        SYSTEMS_TITLES_BY_KEYS.putAll(manager.getAllSystemsNamesByKeys());

        createSystemsAdapter();
    }

    private void createSystemsAdapter() {
        Context context = AppCore.getContext();
        // Position i in the spinner holds the title of the i-th key in SYSTEMS_TITLES_BY_KEYS.
        List<String> list = new ArrayList<>(SYSTEMS_TITLES_BY_KEYS.values());
        mSystemsAdapter = new ArrayAdapter<>(context, R.layout.spinner_simple_item, list);

        mSystemsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initViews() {
        // With no systems, every selection control is hidden, and the entity list is never built
        // because initSpSystem is not called.
        if (mSystemsAdapter.getCount() == 0) {
            showViewSystemsAbsent();
        } else {
            initSpSystem();
        }
    }

    private void showViewSystemsAbsent() {
        findViewById(R.id.widget_static_channel_config_systems_label).setVisibility(View.GONE);
        findViewById(R.id.widget_static_channel_systems).setVisibility(View.GONE);
        findViewById(R.id.widget_static_channel_config_search_view).setVisibility(View.GONE);
        findViewById(R.id.widget_static_channel_config_items).setVisibility(View.GONE);

        TextView tvText = findViewById(R.id.widget_static_channel_config_text);
        tvText.setText(getString(R.string.widget_text_systems_absent));
        tvText.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent));
    }

    private void initSpSystem() {
        Spinner spSystem = findViewById(R.id.widget_static_channel_systems);
        // Restores the system saved for an already configured widget. A new widget gets index 0.
        int systemIndex = getSystemIndexByWidgetSettings();
        spSystem.setAdapter(mSystemsAdapter);
        // если индекс находится за пределами списка систем, выберем первый элемент
        int count = mSystemsAdapter.getCount();
        // Any index at or past the end falls back to the first system.
        spSystem.setSelection(systemIndex >= count ? 0 : systemIndex);

        // The entity list is filled only from this callback. That includes the initial selection,
        // which Spinner reports after layout.
        spSystem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected,
                                       int selectedItemPosition, long selectedId) {
                initItemsBySelectedSystem(selectedItemPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private int getSystemIndexByWidgetSettings() {
        // The empty default stands for "nothing stored yet" and is checked just below.
        String widgetEntity = PreferencesHelper.getWidgetEntity(mWidgetId, "");

        // пустые данные означают, что виджет ещё не сконфигурирован
        if (widgetEntity.equals("")) {
            return 0;
        }

        String systemKey = WidgetStaticChannelUtils.getSystemKey(widgetEntity);
        if (systemKey.equals("")) {
            return 0;
        }

        List<String> systemsKeys = new ArrayList<>(SYSTEMS_TITLES_BY_KEYS.keySet());
        // A negative index, meaning the stored key is no longer among the current systems, falls
        // back to the first system.
        int systemIndex = CollectionHelper.getIndexOfElementInListOfString(systemsKeys, systemKey);

        // для выбранной системы в SpSystem всегда должен быть вариант
        return systemIndex >= 0 ? systemIndex : 0;
    }

    private void initItemsBySelectedSystem(int systemIndex) {
        Set<String> systemsKeys = SYSTEMS_TITLES_BY_KEYS.keySet();
        // Turns the spinner position back into a key by walking keySet() in the same order that
        // built the adapter.
        String systemKey = CollectionHelper.getElementByIndex_Strings(systemsKeys, systemIndex);

        // The list and the search box are rebuilt on every system change. The new search listener
        // captures this system's full map.
        LinkedHashMap<String, String> mapItems = createEntitiesTitlesByKeys(systemKey);
        initRvSelectEntity(mapItems);
        initSearchViewSelectEntity(mapItems);
    }

    private LinkedHashMap<String, String> createEntitiesTitlesByKeys(String systemKey) {
        return WidgetUtils.createEntitiesTitlesByKeys_Trigger(systemKey);
    }

    private void initRvSelectEntity(LinkedHashMap<String, String> entitiesTitlesByKeys) {
        RecyclerView rvEntity = findViewById(R.id.widget_static_channel_config_items);
        // A new layout manager and adapter are created on every call. Filtering swaps the whole
        // adapter instead of notifying changes.
        rvEntity.setHasFixedSize(false);
        rvEntity.setLayoutManager(new LinearLayoutManager(AppCore.getContext()));

        RecycleViewAdapterWidgetEntities rvAdapter = new RecycleViewAdapterWidgetEntities(entitiesTitlesByKeys);
        rvEntity.setAdapter(rvAdapter);
    }

    private void initSearchViewSelectEntity(final LinkedHashMap<String, String> entitiesTitlesByKeys) {
        final SearchView searchView = findViewById(R.id.widget_static_channel_config_search_view);
        // A null map or one at or under the threshold hides the search box.
        if ((entitiesTitlesByKeys != null) && (entitiesTitlesByKeys.size() > MAX_COUNT_OF_ITEMS_OF_ENTITY_WITHOUT_SEARCH_VIEW)) {
            searchView.setVisibility(View.VISIBLE);

            TextView tvFound = searchView.findViewById(R.id.search_src_text);
            tvFound.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent));
            FontHelper.replaceFont(AppCore.getContext(), tvFound);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to SearchView's default handling. Filtering
                    // already happens on each text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Always filters the full map captured at setup, not the last filtered result,
                    // so deleting characters brings items back.
                    filterItemsOfStepEntity(entitiesTitlesByKeys, newText);
                    return false;
                }
            });
        } else {
            searchView.setVisibility(View.GONE);
        }
    }

    private void filterItemsOfStepEntity(LinkedHashMap<String, String> entitiesTitlesByKeys,
                                         String filterText) {
        LinkedHashMap<String, String> mapFiltered = filterEntitiesByTitles(entitiesTitlesByKeys, filterText);
        initRvSelectEntity(mapFiltered);
    }

    private LinkedHashMap<String, String> filterEntitiesByTitles(LinkedHashMap<String, String> entitiesTitlesByKeys,
                                                                 String filterText) {
        LinkedHashMap<String, String> mapFiltered = new LinkedHashMap<>();

        // Matching is a case-insensitive substring test. For example, filter "AM" keeps title
        // "Lamp". An empty filter keeps every non-null title, since contains("") is true.
        filterText = filterText.toLowerCase();

        Set<String> keys = entitiesTitlesByKeys.keySet();
        for (String key : keys) {
            String title = entitiesTitlesByKeys.get(key);
            // Entries with a null title are dropped from the filtered map.
            if ((title != null) && title.toLowerCase().contains(filterText)) {
                mapFiltered.put(key, title);
            }
        }
        return mapFiltered;
    }

    private void onItemClick(String itemKey) {
        // Runs once a row is tapped: it saves the choice, redraws the widget, then closes with
        // RESULT_OK.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemClick() itemKey = " + itemKey);
        // запишем в конфиг виджета его тип и выбранную сущность
        saveWidgetSetting(itemKey);
        // обновляем виджет
        updateWidget();

        finishWork();
    }

    private void saveWidgetSetting(String widgetEntity) {
        /** записать в настройки данные по виджету */
        PreferencesHelper.setWidgetType(mWidgetId, 1);
        PreferencesHelper.setWidgetEntity(mWidgetId, widgetEntity);
    }

    private void updateWidget() {
        // Redraws only this widget id, using the settings just written.
        WidgetStaticChannel.updateWidget(this, AppWidgetManager.getInstance(this), mWidgetId);
    }

    private void finishWork() {
        // Replaces the earlier RESULT_CANCELED, so the host keeps the widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs again when the lock screen returns, possibly before its result arrives, so
        // lockVerified and lockRequested keep it from asking a second time.
        if (LockManager.getInstance().needVerifiedPatternLock() && !lockVerified && !lockRequested) {
            showLockActivity();
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStart() finish");

    }

    // Lock ------------------------------------------------------------------------------------------------------------
    private void showLockActivity() {
        Intent intent = new Intent(this, LockInputActivity.class);
        // Set before launching, so an onStart that runs again before the result arrives does not
        // open a second lock screen.
        lockRequested = true;
        startActivityForResult(intent, ACTIVITY_LOCK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onActivityResult() requestCode = " + requestCode);

        // Only the lock request code is handled. Other codes are ignored.
        switch (requestCode) {
            case ACTIVITY_LOCK:
                handleActivityLockResult(resultCode);
                break;
        }
    }

    private void handleActivityLockResult(int resultCode) {
        // Cleared for any result. A cancel closes the activity with the cancelled result set in
        // onCreate still in place. Any code other than OK or CANCELED leaves lockVerified false,
        // so the next onStart asks again.
        lockRequested = false;
        if (resultCode == RESULT_CANCELED) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleActivityLockResult() resultCode = RESULT_CANCELED");
            finish();
        } else if (resultCode == RESULT_OK) {
            lockVerified = true;
        }
    }

    // RecycleViewAdapterWidgetEntities --------------------------------------------------------------------------------
    class RecycleViewAdapterWidgetEntities extends RecyclerView.Adapter<RecycleViewAdapterWidgetEntities.ItemViewHolder> {
        /**
         * Shown in the adapter but not read by any of its methods.
         */
        private static final String TAG = "1m_csRecycleViewAdapterForVariantsOfParam";

        // частично реализуем паттерн "менеджер по работе с нативными объектами" для работы с viewHolders
        private final Set<ItemViewHolder> VIEW_HOLDERS = new LinkedHashSet<>();
        // точный тип мапы нужен, чтобы нумеровать пункты в list view
        private final LinkedHashMap<String, String> mItems = new LinkedHashMap<>();

        /**
         * Copies the entries, so the adapter keeps its own order even if the caller's map changes
         * later.
         */
        RecycleViewAdapterWidgetEntities(LinkedHashMap<String, String> items) {
            mItems.putAll(items);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_widget_entity, parent, false);

            ItemViewHolder viewHolder = new ItemViewHolder(view, parent);
            // Every created holder is registered and none is removed here, so removeItem can shift
            // the stored positions of all holders still in use.
            synchronized (VIEW_HOLDERS) {
                VIEW_HOLDERS.add(viewHolder);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // Binding only records the position. The key and title are looked up from mItems when
            // needed.
            holder.setItemDataByPosition(position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }


        /**
         * Finds the position, removes the key, shifts the holders after it and notifies. For
         * example, removing position 2 of 5 changes holders at 3 and 4 to 2 and 3. An unknown key
         * does nothing.
         */
        public void removeItem(String itemKey) {
            int itemPosition = getItemPositionByKey(itemKey);
            if (itemPosition < 0) {
                return;
            }
            mItems.remove(itemKey);

            decreasePositionInViewHolders(itemPosition);

            notifyItemRemoved(itemPosition);
        }

        /**
         * Linear walk over the keys in insertion order. Returns -1 when the key is absent.
         */
        private int getItemPositionByKey(String itemKey) {
            int position = 0;
            Set<String> keys = mItems.keySet();
            for (String key : keys) {
                if (key.equals(itemKey)) {
                    return position;
                }
                ++position;
            }
            return -1;
        }

        private void decreasePositionInViewHolders(int afterPosition) {
            synchronized (VIEW_HOLDERS) {
                // для остальных viewHolders, находящихся после удаленного - уменьшаем позицию на 1
                for (ItemViewHolder holder : VIEW_HOLDERS) {
                    // A strict comparison leaves the removed row's own holder and earlier holders
                    // unchanged.
                    if (holder.position > afterPosition) {
                        holder.position--;
                    }
                }
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            final ViewGroup parent;
            final TextView tvText;

            /**
             * -1 until bound. getItemKey returns "" for any position outside the map.
             */
            private int position = -1;

            ItemViewHolder(@NonNull View itemView, ViewGroup parent) {
                super(itemView);
                this.parent = parent;
                tvText = itemView.findViewById(R.id.widget_config_item);
            }

            void setItemDataByPosition(int position) {
                // вместо это метода можно было бы создавать новый viewHolder для каждой позиции, но это - накладно
                this.position = position;
                initTvText();
            }

            private void initTvText() {
                tvText.setText(getItemTitle());

                // The listener is reattached on each bind and reads the key when clicked, so it
                // follows later position changes.
                tvText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String itemKey = getItemKey();
                        onItemClick(itemKey);
                    }
                });
            }

            private String getItemTitle() {
                String key = getItemKey();
                // An empty key means an out-of-range position and gives an empty title.
                if (!key.equals("")) {
                    return mItems.get(key);
                } else {
                    return "";
                }
            }

            private String getItemKey() {
                String key = "";

                // Advances the iterator position+1 times, so position 2 returns the third key. The
                // bounds check keeps next() from running past the end.
                if ((position >= 0) && (position < mItems.size())) {
                    Set<String> keys = mItems.keySet();
                    Iterator<String> it = keys.iterator();
                    for (int i = 0; i <= position; ++i) {
                        key = it.next();
                    }
                }
                return key;
            }
        }
    } // RecycleViewAdapterWidgetEntities
}
