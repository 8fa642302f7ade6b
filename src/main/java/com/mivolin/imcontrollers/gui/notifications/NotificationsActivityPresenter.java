/*
 * Backs the notifications screen: it keeps a local snapshot of stored push notifications, hands
 * them to the view in pages of 30 read from the snapshot's end, tracks which ones the user has
 * checked, deletes the checked ones after the view confirms, and narrows the list to a system and
 * a set of controllers. The view is attached by bindView and detached by unbindView, and a
 * detached view is tolerated: calls are skipped or the resulting exception is logged. init loads
 * the full list and shows the first page on a daemon thread once the view reports ready, while
 * filter reloads and scroll loads run on the calling thread.
 */
package com.mivolin.imcontrollers.gui.notifications;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.notifications.fcm.FcmNotification;
import com.mivolin.core_1msmartphone.model.notifications.fcm.FcmNotificationHelper;
import com.mivolin.core_1msmartphone.model.notifications.fcm.FcmNotificationsManager;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

class NotificationsActivityPresenter implements INotificationsActivityPresenter {

    private static final String TAG = "1m_cNotificationsActivityPresenter";
    /**
     * Drops the first three characters of TAG and adds a trailing space so the log text follows it
     * directly.
     */
    private static final String TAG_LOG = TAG.substring(3) + " ";

    /**
     * Page size: each load requests 30 positions, and onChangeLastVisibleItem fetches the next
     * page once the user scrolls past the loaded end minus half a page (15).
     */
    private static final int PAGINATION_ELEMENTS_COUNT = 30;

    /**
     * May be null while UI callbacks or the init thread still run, which is why each use checks it
     * or catches the failure.
     */
    private INotificationsActivityView mView;

    /**
     * Keys of checked notifications; mapNotificationForUi reads it so rows loaded later keep their
     * check mark.
     */
    private final Set<String> KEYS_OF_SELECTED_NOTIFICATIONS = new HashSet<>();

    /**
     * Snapshot pages are cut from: every stored notification after init or an empty filter,
     * otherwise those of the filtered controllers; pages are read from its end backwards.
     */
    private final ArrayList<FcmNotification> FCM_NOTIFICATIONS = new ArrayList<>();

    /**
     * Controllers of the applied filter; empty means no controller restriction when loading
     * notifications.
     */
    private final LinkedHashSet<ControllerIdentifier> FILTER_CONTROLLERS_IDENTIFIERS = new LinkedHashSet<>();

    /**
     * Controllers currently checked in the filter dialog, maintained by onCheckControllerItem and
     * onUncheckControllerItem; onChangedFilterSystem trims a copy of it to the newly chosen
     * system.
     */
    private final LinkedHashSet<ControllerIdentifier> CONTROLLERS_IDENTIFIERS_CHECKED_FOR_FILTER = new LinkedHashSet<>();

    /**
     * Pseudo system key meaning no system restriction; getControllersOfFilterSystem then returns
     * every controller.
     */
    private static final String SYSTEM_ALL_KEY = "system_key_all_systems";
    /**
     * Resolved once when the class loads, so the app context must already exist at that point.
     */
    private static final String SYSTEM_ALL_NAME = AppCore.getContext().getString(R.string.all_systems);

    /**
     * Insertion order puts the all-systems entry ahead of the real systems in what the view
     * receives.
     */
    private final LinkedHashMap<String, String> SYSTEMS_NAMES_BY_KEYS = new LinkedHashMap<>();

    /**
     * Counts positions requested, not rows found: it grows by the full page size on every load,
     * even past the end of the list, and sets the scroll threshold.
     */
    private int mIndexInModelOfLastLoadedItem = 0;
    private String mFilterSystemKey = SYSTEM_ALL_KEY;

    /**
     * The systems map is filled once here and not refreshed later by this class.
     */
    NotificationsActivityPresenter() {
        initSystemNamesByKeys();
    }

    private void initSystemNamesByKeys() {
        synchronized (SYSTEMS_NAMES_BY_KEYS) {
            SYSTEMS_NAMES_BY_KEYS.put(SYSTEM_ALL_KEY, SYSTEM_ALL_NAME);
            SYSTEMS_NAMES_BY_KEYS.putAll(ControllersSystemsManager.getInstance().getAllSystemsNamesByKeys());
        }
    }

    @Override
    public void bindView(final INotificationsActivityView view) {
        mView = view;
    }

    @Override
    public void unbindView() {
        mView = null;
    }

    /**
     * Replaces the snapshot with every stored notification, then shows the first page from a
     * daemon thread. The page counter is not reset here, so a reused presenter needs reset before
     * init to restart paging at zero.
     */
    @Override
    public void init() {
        synchronized (FCM_NOTIFICATIONS) {
            FCM_NOTIFICATIONS.clear();
            FCM_NOTIFICATIONS.addAll(FcmNotificationsManager.getInstance().getAllNotifications());
        }
        final Runnable thread = new Runnable() {
            @Override
            public void run() {
                // Returns after at most about two seconds even if the view never becomes ready;
                // the page is then built and addItems still attempted.
                waitViewReady();
                mapBlocksForUiAndDisplayThem(0, PAGINATION_ELEMENTS_COUNT);
            }
        };
        DaemonThread initTask = new DaemonThread(thread);
        initTask.start();
    }

    // Polls the view every 50 ms for at most 2 seconds until it reports being ready
    private void waitViewReady() {
        try {
            // An already ready view skips the polling loop entirely.
            if (mView != null && mView.isReady()) return;
            final long finishTime = System.currentTimeMillis() + 2000;
            long timeBeforeSleeping = System.currentTimeMillis();
            while (!mView.isReady() && finishTime > timeBeforeSleeping) {
                Thread.sleep(50);
                timeBeforeSleeping = System.currentTimeMillis();
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "waitViewReady() Exception = " + e);
        }
    }

    private void mapBlocksForUiAndDisplayThem(final int indexOfStartingItem, final int countOfItems) {
        final Collection<FcmNotification> fcmNotifications = getDataForDisplay(indexOfStartingItem, countOfItems);
        final ArrayList<NotificationsListItemData> items = mapItemsForUi(fcmNotifications);
        // Advances by the full requested count even when fewer rows exist, e.g. by 30 after a last
        // page of only 10.
        mIndexInModelOfLastLoadedItem += countOfItems;
        // Only a NullPointerException, as from a detached view, is caught here.
        try {
            mView.addItems(items);
        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "mapBlocksForUiAndDisplayThem() Exception = " + e);
        }
    }

    private ArrayList<NotificationsListItemData> mapItemsForUi(final Collection<FcmNotification> fcmNotifications) {
        final ArrayList<NotificationsListItemData> listOfItems = new ArrayList<>();
        for (final FcmNotification fcmNotification : fcmNotifications) {
            NotificationsListItemData item = mapNotificationForUi(fcmNotification);
            listOfItems.add(item);
        }
        return listOfItems;
    }

    private NotificationsListItemData mapNotificationForUi(final FcmNotification notification) {
        // Looked up per row, so rows loaded after check all appear already checked.
        final boolean isSelected = KEYS_OF_SELECTED_NOTIFICATIONS.contains(notification.getKey());
        final String time = DateHelper.convertYyyyMmDdToLocaleFormat_Short_TimeFirst(AppCore.getContext(), notification.getTime());
        return new NotificationsListItemData(notification.getKey(), notification.getTitle(), notification.getBody(), time, isSelected);
    }

    private ArrayList<FcmNotification> getDataForDisplay(final int indexOfStartingItem, final int countOfItems) {
        final ArrayList<FcmNotification> eventsOnUi = new ArrayList<>();
        // Inclusive end index: start 30 with count 30 gives 59, while start 0 with count 0 gives
        // -1, which skips the lookup.
        final int indexOfEndingItem = countOfItems + indexOfStartingItem - 1;
        synchronized (FCM_NOTIFICATIONS) {
            if (indexOfEndingItem >= 0) {
                eventsOnUi.addAll(getNotificationsBlocks(FCM_NOTIFICATIONS, indexOfStartingItem, indexOfEndingItem));
            }
        }
        return eventsOnUi;
    }

    // Indices are counted from the end of the list, so the newest notifications come first
    private ArrayList<FcmNotification> getNotificationsBlocks(final ArrayList<FcmNotification> notifications, final int indexOfStartingItem, final int indexOfEndingItem) {
        final ArrayList<FcmNotification> blocksData = new ArrayList<>();
        int indexOfEndingItemCorrected = indexOfEndingItem;
        // Clamps the end to the last index: with 40 notifications and range 30..59 the end becomes
        // 39.
        if (notifications.size() <= indexOfEndingItemCorrected)
            indexOfEndingItemCorrected = notifications.size() - 1;
        // Maps to positions from the back: i = 40-30-1 = 9 and j = 40-39-1 = 0, so positions 9
        // down to 0 are returned, ten rows. A start of 60 gives i = -21 < j and an empty list
        // gives i = -1, j = 0, both returning nothing.
        int i = notifications.size() - indexOfStartingItem - 1;
        int j = notifications.size() - indexOfEndingItemCorrected - 1;
        while (i >= j) {
            try {
                final FcmNotification notification = notifications.get(i);
                blocksData.add(notification);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getStatisticsBlocks() Exception = " + e);
                break;
            }
            i--;
        }
        return blocksData;
    }

    /**
     * Returns paging, filter system, snapshot, selection and applied filter to their start state;
     * the dialog's checked set is left as it is.
     */
    @Override
    public void reset() {
        mIndexInModelOfLastLoadedItem = 0;
        mFilterSystemKey = SYSTEM_ALL_KEY;
        clearCollectionFcmNotifications();
        clearCollectionSelected();
        clearCollectionFilter();
    }

    private void clearCollectionFcmNotifications() {
        synchronized (FCM_NOTIFICATIONS) {
            FCM_NOTIFICATIONS.clear();
        }
    }

    private void clearCollectionSelected() {
        synchronized (KEYS_OF_SELECTED_NOTIFICATIONS) {
            KEYS_OF_SELECTED_NOTIFICATIONS.clear();
        }
    }

    private void clearCollectionFilter() {
        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
            FILTER_CONTROLLERS_IDENTIFIERS.clear();
        }
    }

    @Override
    public void onChangeLastVisibleItem(final int lastVisibleItem) {
        // After the first page the counter is 30, so a last visible position of 16 (above 15)
        // loads positions 30-59 and raises the counter to 60.
        if (lastVisibleItem > mIndexInModelOfLastLoadedItem - PAGINATION_ELEMENTS_COUNT / 2) {
            mapBlocksForUiAndDisplayThem(mIndexInModelOfLastLoadedItem, PAGINATION_ELEMENTS_COUNT);
        }
    }

    @Override
    public void onClickIcon(final String notificationKey) {
        // The toggle is decided under the lock; the view learns the new state after the lock is
        // released.
        final boolean isChecked;
        synchronized (KEYS_OF_SELECTED_NOTIFICATIONS) {
            if (KEYS_OF_SELECTED_NOTIFICATIONS.contains(notificationKey)) {
                KEYS_OF_SELECTED_NOTIFICATIONS.remove(notificationKey);
                isChecked = false;
            } else {
                KEYS_OF_SELECTED_NOTIFICATIONS.add(notificationKey);
                isChecked = true;
            }
        }
        if (mView != null) try {
            mView.setCheckedState(notificationKey, isChecked);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickIcon() Exception = " + e);
        }
    }

    @Override
    public void onClickUncheckAll() {
        uncheckAllItems();
    }

    /**
     * Works as a toggle: when the selection holds at least as many keys as the snapshot,
     * everything is unchecked; otherwise every snapshot key, loaded on screen or not, is added.
     * With 5 notifications and 5 selected the selection is cleared.
     */
    @Override
    public void onClickCheckAll() {
        final Set<String> keysOfAllNotifications;
        synchronized (FCM_NOTIFICATIONS) {
            keysOfAllNotifications = FcmNotificationHelper.getKeysOfNotifications(FCM_NOTIFICATIONS);
        }
        if (isAllItemsChecked(keysOfAllNotifications.size())) uncheckAllItems();
        else checkAllItems(keysOfAllNotifications);
    }

    private boolean isAllItemsChecked(final int countOfAllItems) {
        synchronized (KEYS_OF_SELECTED_NOTIFICATIONS) {
            // Compares counts only, not which keys are selected.
            return KEYS_OF_SELECTED_NOTIFICATIONS.size() >= countOfAllItems;
        }
    }

    private void uncheckAllItems() {
        synchronized (KEYS_OF_SELECTED_NOTIFICATIONS) {
            KEYS_OF_SELECTED_NOTIFICATIONS.clear();
        }
        if (mView != null) try {
            mView.uncheckAll();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "uncheckAllItems() Exception = " + e);
        }
    }

    private void checkAllItems(final Set<String> keysOfNotificationsToCheck) {
        synchronized (KEYS_OF_SELECTED_NOTIFICATIONS) {
            KEYS_OF_SELECTED_NOTIFICATIONS.addAll(keysOfNotificationsToCheck);
        }
        if (mView != null) try {
            mView.checkAll();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickCheckAll() Exception = " + e);
        }
    }

    @Override
    public void onClickRemoveSelected() {
        final Set<String> keysOfSelectedNotifications = new HashSet<>();
        synchronized (KEYS_OF_SELECTED_NOTIFICATIONS) {
            keysOfSelectedNotifications.addAll(KEYS_OF_SELECTED_NOTIFICATIONS);
        }
        // An empty selection only shows a message; otherwise the view asks the user, and a yes
        // comes back through onConfirmRemoveNotifications.
        if (keysOfSelectedNotifications.size() == 0) notifyNothingSelected();
        else askConfirmRemove();
    }

    private void notifyNothingSelected() {
        if (mView != null) try {
            mView.notifyUserNothingSelected();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyNothingSelected() Exception = " + e);
        }
    }

    private void askConfirmRemove() {
        if (mView != null) try {
            mView.confirmRemoveNotifications();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "askConfirmRemove() Exception = " + e);
        }
    }

    @Override
    public void onConfirmRemoveNotifications() {
        final Set<String> keysToRemove;
        synchronized (KEYS_OF_SELECTED_NOTIFICATIONS) {
            keysToRemove = new HashSet<>();
            keysToRemove.addAll(KEYS_OF_SELECTED_NOTIFICATIONS);
        }
        removeNotifications(keysToRemove);
        synchronized (KEYS_OF_SELECTED_NOTIFICATIONS) {
            KEYS_OF_SELECTED_NOTIFICATIONS.removeAll(keysToRemove);
        }
    }

    /**
     * Clears the selection because applying a filter replaces the list, then opens the dialog with
     * the systems map, the current system, that system's controllers and a copy of the applied
     * filter.
     */
    @Override
    public void onClickFilter() {
        clearCollectionSelected();
        final LinkedHashSet<Controller> controllersOfSystem = getControllersOfFilterSystem();
        final LinkedHashSet<ControllerIdentifier> filterControllersIdentifiers;
        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
            filterControllersIdentifiers = new LinkedHashSet<>(FILTER_CONTROLLERS_IDENTIFIERS);
        }
        if (mView != null) try {
            mView.selectControllersForFilter(SYSTEMS_NAMES_BY_KEYS, mFilterSystemKey, controllersOfSystem, filterControllersIdentifiers);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickFilter() Exception = " + e);
        }
    }

    private LinkedHashSet<Controller> getControllersOfFilterSystem() {
        // The all-systems key yields every controller; any other key yields that system's
        // controllers.
        return mFilterSystemKey.equals(SYSTEM_ALL_KEY) ? ControllersManager.getInstance().getAllControllers() : ControllersManager.getInstance().getControllersOfSystem(mFilterSystemKey);
    }

    @Override
    public void onClickClearFilter() {
        mFilterSystemKey = SYSTEM_ALL_KEY;
        clearCollectionSelected();
        onSelectControllersForFilter(new LinkedHashSet<ControllerIdentifier>());
    }

    @Override
    public void onChangedFilterSystem(final String systemKey) {
        if (mFilterSystemKey.equals(systemKey)) return;
        mFilterSystemKey = systemKey;
        final LinkedHashSet<Controller> controllersOfSystem = getControllersOfFilterSystem();
        final LinkedHashSet<ControllerIdentifier> checkedControllersIdentifiers;
        synchronized (CONTROLLERS_IDENTIFIERS_CHECKED_FOR_FILTER) {
            checkedControllersIdentifiers = new LinkedHashSet<>(CONTROLLERS_IDENTIFIERS_CHECKED_FOR_FILTER);
        }
        final LinkedHashSet<ControllerIdentifier> controllerIdentifiersCheckedOnly = leftControllersOfFilterSystemOnly(checkedControllersIdentifiers);
        if (mView != null) try {
            mView.updateControllersForFilter(SYSTEMS_NAMES_BY_KEYS, mFilterSystemKey, controllersOfSystem, controllerIdentifiersCheckedOnly);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onChangedFilterSystem() Exception = " + e);
        }
    }

    @Override
    public void onSelectControllersForFilter(final LinkedHashSet<ControllerIdentifier> selectedControllersIdentifiers) {
        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
            FILTER_CONTROLLERS_IDENTIFIERS.clear();
            FILTER_CONTROLLERS_IDENTIFIERS.addAll(selectedControllersIdentifiers);
        }
        showDataByFilter();
    }

    private void showDataByFilter() {
        // The summary is shown first, then the snapshot is rebuilt and the list reloaded.
        showFilter();
        final LinkedHashSet<ControllerIdentifier> filterControllers = new LinkedHashSet<>();
        synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
            filterControllers.addAll(FILTER_CONTROLLERS_IDENTIFIERS);
        }
        final LinkedHashSet<ControllerIdentifier> filterControllersOfFilterSystem = leftControllersOfFilterSystemOnly(filterControllers);
        synchronized (FCM_NOTIFICATIONS) {
            FCM_NOTIFICATIONS.clear();
            // An empty filter loads every notification even when one system is chosen; otherwise
            // only notifications of filter controllers inside the current system are loaded.
            FCM_NOTIFICATIONS.addAll(FILTER_CONTROLLERS_IDENTIFIERS.size() == 0 ? FcmNotificationsManager.getInstance().getAllNotifications() : FcmNotificationsManager.getInstance().getNotificationsOfControllers(filterControllersOfFilterSystem));
        }
        if (mView != null) try {
            // Rows are cleared and the counter reset before the first page is appended, so the new
            // page does not follow old rows and scroll loading restarts from position 0.
            mView.clearItems();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDataByFilter() Exception = " + e);
        }
        mIndexInModelOfLastLoadedItem = 0;
        mapBlocksForUiAndDisplayThem(0, PAGINATION_ELEMENTS_COUNT);
    }

    /**
     * Keeps, in input order, only identifiers of controllers in the current filter system: input
     * {A, B, C} with a system holding B and C gives {B, C}.
     */
    private LinkedHashSet<ControllerIdentifier> leftControllersOfFilterSystemOnly(final Collection<ControllerIdentifier> controllersIdentifiersUnfiltered) {
        final LinkedHashSet<Controller> controllersOfChosenSystem = getControllersOfFilterSystem();
        final LinkedHashSet<ControllerIdentifier> identifiersOfControllersOfChosenSystem = ControllersHelper.getIdentifiersOfControllers(controllersOfChosenSystem);
        final LinkedHashSet<ControllerIdentifier> checkedControllersIdentifiersFiltered = new LinkedHashSet<>();
        for (final ControllerIdentifier identifierFromSet : controllersIdentifiersUnfiltered)
            if (identifiersOfControllersOfChosenSystem.contains(identifierFromSet))
                checkedControllersIdentifiersFiltered.add(identifierFromSet);
        return checkedControllersIdentifiersFiltered;
    }

    private void showFilter() {
        if (mView != null) try {
            final String systemName = getSystemNameOfFilterSystem();
            final LinkedHashSet<ControllerIdentifier> filterControllers = new LinkedHashSet<>();
            synchronized (FILTER_CONTROLLERS_IDENTIFIERS) {
                filterControllers.addAll(FILTER_CONTROLLERS_IDENTIFIERS);
            }
            final LinkedHashSet<ControllerIdentifier> filterControllersOfFilterSystem = leftControllersOfFilterSystemOnly(filterControllers);
            // The summary is cleared only when the system is all and no filter controller is left;
            // a chosen system with no filter controllers still shows its name with an empty name
            // list.
            if (filterControllersOfFilterSystem.size() == 0 && mFilterSystemKey.equals(SYSTEM_ALL_KEY))
                mView.clearFilter();
            else {
                final ArrayList<String> namesOfControllers = ControllersManager.getInstance().getAliasesOfControllers(filterControllersOfFilterSystem);
                mView.showFilter(systemName, namesOfControllers);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showFilter() Exception = " + e);
        }
    }

    private String getSystemNameOfFilterSystem() {
        if (mFilterSystemKey.equals(SYSTEM_ALL_KEY)) return SYSTEM_ALL_NAME;
        else return ControllersSystemsManager.getInstance().getSystemName(mFilterSystemKey);
    }

    /**
     * Deletes from the store, then from the snapshot, then from the rows on screen, so pages cut
     * later from the snapshot leave out removed notifications.
     */
    private void removeNotifications(final Collection<String> keysToRemove) {
        FcmNotificationsManager.getInstance().removeNotifications(keysToRemove);
        removeItemsFromInnerObject(keysToRemove);
        if (mView != null) try {
            mView.removeItems(keysToRemove);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeNotifications() Exception = " + e);
        }
    }

    private void removeItemsFromInnerObject(final Collection<String> keysToRemove) {
        final Set<FcmNotification> notificationsToRemove = new HashSet<>();
        synchronized (FCM_NOTIFICATIONS) {
            // Matches are collected first and dropped in one removeAll, since removing from an
            // ArrayList during a for-each loop throws ConcurrentModificationException.
            for (final FcmNotification notification : FCM_NOTIFICATIONS)
                if (keysToRemove.contains(notification.getKey())) notificationsToRemove.add(notification);
            FCM_NOTIFICATIONS.removeAll(notificationsToRemove);
        }
    }

    @Override
    public void onCheckControllerItem(final ControllerIdentifier identifier) {
        synchronized (CONTROLLERS_IDENTIFIERS_CHECKED_FOR_FILTER) {
            CONTROLLERS_IDENTIFIERS_CHECKED_FOR_FILTER.add(identifier);
        }
    }

    @Override
    public void onUncheckControllerItem(final ControllerIdentifier identifier) {
        synchronized (CONTROLLERS_IDENTIFIERS_CHECKED_FOR_FILTER) {
            CONTROLLERS_IDENTIFIERS_CHECKED_FOR_FILTER.remove(identifier);
        }
    }

}
