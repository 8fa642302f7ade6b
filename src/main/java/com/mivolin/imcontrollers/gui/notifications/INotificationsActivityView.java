/*
 * Operations a presenter calls on the notifications screen: adding, removing and clearing list
 * rows keyed by notification key, setting their check marks, asking for removal confirmation or
 * warning that nothing is selected, and opening, refreshing or summarising the controller filter.
 * isReady lets a presenter wait before the first rows are added.
 */
package com.mivolin.imcontrollers.gui.notifications;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public interface INotificationsActivityView {

    boolean isReady();

    void addItems(final ArrayList<NotificationsListItemData> notificationsListItemData);
    void removeItems(final Collection<String> keysOfNotifications);

    void uncheckAll();
    void checkAll();
    void setCheckedState(final String key, final boolean isChecked);

    void confirmRemoveNotifications();
    void notifyUserNothingSelected();

    void clearItems();

    /**
     * Opens the filter dialog with every system name keyed by system key, the chosen system, its
     * controllers and the identifiers already filtered on.
     */
    void selectControllersForFilter(final LinkedHashMap<String, String> systemsNamesByKeys, final String filterSystemKey,
                                    final LinkedHashSet<Controller> controllersOfSystem, final LinkedHashSet<ControllerIdentifier> filterControllersIdentifiers);
    /**
     * Takes the same arguments as selectControllersForFilter and refreshes an open dialog after
     * the user picks another system.
     */
    void updateControllersForFilter(final LinkedHashMap<String, String> systemsNamesByKeys, final String filterSystemKey,
                                    final LinkedHashSet<Controller> controllersOfSystem, final LinkedHashSet<ControllerIdentifier> filterControllersIdentifiers);
    void showFilter(final String systemName, final ArrayList<String> controllersNames);
    void clearFilter();
}
