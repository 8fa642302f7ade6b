/*
 * Shows the list of notifications and passes every user action to the presenter: the filter and
 * clear-filter buttons, the check-all and remove menu items, icon taps from the adapter, and
 * changes of the last visible row while scrolling. The presenter drives the screen back through
 * the INotificationsActivityView methods. Most of those methods post their work with runOnUiThread
 * and change ITEMS under its own lock. ITEMS is the same list object the adapter reads from. The
 * presenter is bound and initialised in onStart, unbound in onStop and reset in onDestroy, and
 * mReady is true only from onResume until onStop.
 */
package com.mivolin.imcontrollers.gui.notifications;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.DialogSelectControllersForFilter;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class NotificationsActivityView extends AppCompatActivity implements INotificationsActivityView, INotificationsListItemListener {
    private static final String TAG = "1m_cNotificationsActivityView",
                                TAG_LOG = "cNotificationsActivityView ";

    /**
     * Created in initObjects and bound to this activity in onStart, so it exists before any click
     * listener can fire.
     */
    private INotificationsActivityPresenter mPresenter;
    /**
     * Set in onResume and cleared in onStop; isReady exposes it to the presenter.
     */
    private boolean mReady;
    private Toolbar mToolbar;
    private RecyclerView mRvItemsContainer;
    private NotificationsListAdapter mAdapter;
    /**
     * Holds the activity so the anonymous listeners can pass it as context or listener, since
     * inside them `this` is the anonymous class.
     */
    private NotificationsActivityView mThisActivity;
    /**
     * mLastScrolled is the last visible position most recently reported to the presenter. It
     * starts at -1, so an empty list, which also yields -1, is never reported.
     */
    private int mTextSizeS,
                mTextColorAccent,
                mTextColorAdditional,
                mLastScrolled;
    /**
     * Stays null until selectControllersForFilter creates the dialog, and
     * updateControllersForFilter does nothing while it is null.
     */
    private DialogSelectControllersForFilter mDialogSelectControllersForFilter;
    private View mButClearFilter;
    private TextView mTvFilter;
    /**
     * Shared with the adapter as the same instance. Every change here runs on the UI thread inside
     * synchronized (ITEMS), the same monitor the adapter locks when it reads.
     */
    private final ArrayList<NotificationsListItemData> ITEMS;

    public NotificationsActivityView() {
        super();
        ITEMS = new ArrayList<>();
        mLastScrolled = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // initObjects must run before initViews: initTvFilter calls clearFilter, which uses
        // mTextSizeS and mTextColorAdditional, and the click listeners call mPresenter.
        initObjects();
        initToolbar();
        initViews();
    }

    private void initObjects() {
        mThisActivity = this;
        mPresenter = new NotificationsActivityPresenter();
        // getDimension already returns pixels; dividing by density gives the value setTextSize
        // takes (24 px at density 2 gives 12).
        float textSizeXs = AppCore.getContext().getResources().getDimension(R.dimen.text_size_xs);
        DisplayMetrics displayMetrics = AppCore.getContext().getResources().getDisplayMetrics();
        mTextSizeS = (int)(textSizeXs / displayMetrics.density);
        mTextColorAccent = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        mTextColorAdditional = ThemeHelper.getAdditionalTextColor();
    }

    private void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        // If the layout has no toolbar, the action bar, the back navigation and the title font are
        // all skipped.
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_left, null));
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar's back arrow behaves exactly like the system back button.
                    onBackPressed();
                }
            });
            setTitleTypeface();
        }
    }

    private void setTitleTypeface() {
        TextView textView = ViewHelper.getToolBarTitleAsTextView(mToolbar);
        if (textView != null) {
            textView.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }

    }

    private void initViews() {
        // initButClearFilter has to run before initTvFilter, because clearFilter hides
        // mButClearFilter and would throw on a null view.
        initButFilter();
        initButClearFilter();
        initTvFilter();
        initRecycleView();
    }

    private void initTvFilter() {
        mTvFilter = findViewById(R.id.tv_notifications_list_filter_items);
        // The screen opens in the unfiltered state: placeholder text and no clear button.
        clearFilter();
    }

    private void initButFilter() {
        View view = findViewById(R.id.iv_notifications_list_filter);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickFilter();
            }
        });
    }

    private void initButClearFilter() {
        mButClearFilter = findViewById(R.id.iv_notifications_list_filter_clear);
        mButClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickClearFilter();
            }
        });
    }

    private void initRecycleView() {
        mAdapter = new NotificationsListAdapter(ITEMS, mThisActivity);
        mRvItemsContainer = (RecyclerView)findViewById(R.id.rv_notifications_items_container);
        // Tells the RecyclerView that adapter changes never change its own size, so inserts and
        // removals don't re-measure it.
        mRvItemsContainer.setHasFixedSize(true);
        mRvItemsContainer.setAdapter(mAdapter);
        mRvItemsContainer.setLayoutManager(new LinearLayoutManager(mThisActivity));
        // Reports the last visible position only when it changes. For example, while row 9 stays
        // the last visible one, further scrolling sends nothing; reaching row 10 sends 10 once.
        mRvItemsContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = getLastVisibleItemPosition();
                if (lastVisibleItemPosition == mLastScrolled) {
                    return;
                }
                mLastScrolled = lastVisibleItemPosition;
                mPresenter.onChangeLastVisibleItem(lastVisibleItemPosition);
            }
        });
    }

    private int getLastVisibleItemPosition() {
        Class<? extends RecyclerView.LayoutManager> lmClass = mRvItemsContainer.getLayoutManager().getClass();
        int lastVisibleItem = -1;
        // isAssignableFrom also matches subclasses of the two layout managers. Any other layout
        // manager leaves the result at -1.
        if (lmClass == LinearLayoutManager.class || (LinearLayoutManager.class.isAssignableFrom(lmClass))) {
            lastVisibleItem = ((LinearLayoutManager) mRvItemsContainer.getLayoutManager()).findLastVisibleItemPosition();
        } else if (lmClass == StaggeredGridLayoutManager.class || StaggeredGridLayoutManager.class.isAssignableFrom(lmClass)) {
            // A staggered grid gives one last position per span, and the largest one is used:
            // spans ending at 7 and 9 give 9.
            int[] lastVisibleItems = ((StaggeredGridLayoutManager) mRvItemsContainer.getLayoutManager()).findLastVisibleItemPositions(null);
            List<Integer> lastVisibleItemsList = new ArrayList<>();
            for (int item : lastVisibleItems) {
                lastVisibleItemsList.add(item);
            }
            lastVisibleItem = Collections.max(lastVisibleItemsList);
        }
        return lastVisibleItem;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The app state is set before the presenter is bound and initialised.
        AppCore.setState(AppState.Notifications);
        // Binding comes before init so that the view is already attached if init calls back into
        // it.
        mPresenter.bindView(mThisActivity);
        mPresenter.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReady = true;
    }

    @Override
    public void onStop() {
        // Cleared before unbinding so the presenter sees the view as not ready during the rest of
        // the stop.
        mReady = false;
        super.onStop();
        mPresenter.unbindView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.reset();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notifications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Vibrates for every selected item, including items handed on to super.
        VibrateHelper.vibrateIfNecessary();
        int id = item.getItemId();
        if (id == R.id.action_check_all) {
            onClickCheckAll();
            return true;
        } else if (id == R.id.action_remove) {
            onClickRemoveSelected();
            return true;
        }
        // Items not handled here fall through to the AppCompatActivity default handling.
        return super.onOptionsItemSelected(item);
    }

    private void onClickCheckAll() {
        mPresenter.onClickCheckAll();
    }

    private void onClickRemoveSelected() {
        mPresenter.onClickRemoveSelected();
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public void clearItems() {
        // The size is read inside the same lock that clears the list, so the removed range matches
        // what was there: 5 items gives a removal of positions 0 to 4.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int itemsCount;
                    synchronized (ITEMS) {
                        itemsCount = ITEMS.size();
                        ITEMS.clear();
                    }
                    mAdapter.notifyItemRangeRemoved(0, itemsCount);
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addItems() Exception = " + e);
        }
    }

    @Override
    public void addItems(final ArrayList<NotificationsListItemData> items) {
        // New items are appended at the end. With 10 items present and 5 passed in, positionStart
        // is 10, itemCount is 5, and rows 10 to 14 are inserted.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int positionStart;
                    int itemCount;
                    synchronized (ITEMS) {
                        positionStart = ITEMS.size();
                        itemCount = items.size();
                        ITEMS.addAll(positionStart, items);
                    }
                    mAdapter.notifyItemRangeInserted(positionStart, itemCount);
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addItems() Exception = " + e);
        }
    }

    @Override
    public void setCheckedState(final String notificationKey, final boolean checkedState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Despite its name, this returns the item data for the key, or null if the key is
                // absent, in which case the call is only logged.
                NotificationsListItemData itemData = getItemPositionByKey(notificationKey);
                if (itemData == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCheckedState() RETURN, itemData == NULL, notificationKey = " + notificationKey);
                    return;
                }
                itemData.checked = checkedState;
                // The adapter redraws the row only if a view holder is currently bound to that
                // position.
                mAdapter.updateCheckedState(notificationKey);
            }
        });
    }

    @Override
    public void uncheckAll() {
        setCheckedStateForAllItems(false);
    }

    @Override
    public void checkAll() {
        setCheckedStateForAllItems(true);
    }

    /**
     * The adapter's updateCheckedState locks ITEMS again from inside this lock; Java monitors are
     * reentrant on the same thread, so this does not block.
     */
    private void setCheckedStateForAllItems(final boolean checkedState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (ITEMS) {
                    for (NotificationsListItemData itemData : ITEMS) {
                        itemData.checked = checkedState;
                        mAdapter.updateCheckedState(itemData.key);
                    }
                }
            }
        });
    }

    @Override
    public void notifyUserNothingSelected() {
        String text = getString(R.string.nothing_selected_notifications_list);
        ToastUtils.showErrToast(AppCore.getContext(), text);
    }

    @Override
    public void removeItems(final Collection<String> keysOfNotifications) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keys are removed one at a time, and keys not in the list are skipped silently.
                for (String notificationKey : keysOfNotifications) {
                    removeItem(notificationKey);
                }
            }
        });
    }

    /**
     * Removes the first item whose key matches. The range-changed notification makes the following
     * rows rebind, which refreshes the position each view holder stores.
     */
    private void removeItem(String notificationKey) {
        int position = -1;
        synchronized (ITEMS) {
            for (int i=0;i<ITEMS.size();i++) {
                NotificationsListItemData itemData = ITEMS.get(i);
                if (itemData.key.equals(notificationKey)) {
                    position = i;
                    break;
                }
            }
            if (position == -1) {
                return;
            }
            ITEMS.remove(position);
        }
        mAdapter.notifyItemRemoved(position);
        mAdapter.notifyItemRangeChanged(position, ITEMS.size());
    }

    /**
     * Linear search under the ITEMS lock. It returns the first matching item, not its index.
     */
    private NotificationsListItemData getItemPositionByKey(String notificationKey) {
        synchronized (ITEMS) {
            for (NotificationsListItemData itemData : ITEMS) {
                if (itemData.key.equals(notificationKey)) {
                    return itemData;
                }
            }
        }
        return null;
    }

    @Override
    public void confirmRemoveNotifications() {
        showDialogConfirmRemoveNotifications();
    }

    private void showDialogConfirmRemoveNotifications() {
        DialogFactory.showDialogConfirmRemoveNotifications(mThisActivity, mPresenter);
    }

    @Override
    public void clearFilter() {
        // Resets the filter line to the placeholder in the secondary text colour and hides the
        // clear button. Unlike showFilter, it runs directly on the calling thread.
        String text = AppCore.getContext().getString(R.string.filter_by_devices_for_notifications);
        mTvFilter.setText(text);
        mTvFilter.setTextColor(mTextColorAdditional);
        mTvFilter.setTextSize(mTextSizeS);
        mButClearFilter.setVisibility(View.GONE);
    }

    @Override
    public void showFilter(String systemName, ArrayList<String> controllers) {
        // The text is built on the calling thread, and only the view updates are posted to the UI
        // thread.
        final String text = createFilterText(systemName, controllers);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvFilter.setText(text);
                mTvFilter.setTextColor(mTextColorAccent);
                mTvFilter.setTextSize(mTextSizeS);
                mButClearFilter.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClickIcon(String notificationKey) {
        mPresenter.onClickIcon(notificationKey);
    }

    /**
     * Produces two lines, the system resource label with the system name and the devices resource
     * label with the controllers joined by StringHelper using ", " as the divider.
     */
    private String createFilterText(String systemName, ArrayList<String> controllers) {
        return AppCore.getContext().getString(R.string.system) + ": " +
               systemName + "\n" +
               AppCore.getContext().getString(R.string.devices) + ": " +
               StringHelper.createStringByWordsWithDivider(controllers, ", ");
    }

    @Override
    public void selectControllersForFilter(LinkedHashMap<String, String> systems, String currentSystemName, LinkedHashSet<Controller> controllers, LinkedHashSet<ControllerIdentifier> controllersForNotifications) {
        // The dialog is kept in a field so later updateControllersForFilter calls can refresh the
        // same instance.
        mDialogSelectControllersForFilter = DialogFactory.createDialogBuilderSelectControllersForFilter(mThisActivity, systems,
                                                                                                               currentSystemName, controllers,
                                                                                                               controllersForNotifications,  mPresenter);
        mDialogSelectControllersForFilter.show();
        // The window is resized after show(), once the dialog's window is set up, so that the
        // dialog fills the screen.
        Window w = mDialogSelectControllersForFilter.getWindow();
        if (w != null) {
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void updateControllersForFilter(LinkedHashMap<String, String> systems, String currentSystemName, LinkedHashSet<Controller> controllers, LinkedHashSet<ControllerIdentifier> controllersForNotifications) {
        if (mDialogSelectControllersForFilter != null) {
            mDialogSelectControllersForFilter.updateControllersForFilter(systems, currentSystemName, controllers, controllersForNotifications);
        }
    }
}
