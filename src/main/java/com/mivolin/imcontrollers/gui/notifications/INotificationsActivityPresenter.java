/*
 * Contract the notifications screen uses to drive its presenter: attaching and detaching the view,
 * loading and resetting the list, and reacting to scrolling, selection, removal and filter events.
 * Through FilterControllerItemView.FilterControllerItemViewListener it also receives controller
 * check events from the filter dialog.
 */
package com.mivolin.imcontrollers.gui.notifications;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.gui.scenarios.fragments.list.FilterControllerItemView;

import java.util.LinkedHashSet;

public interface INotificationsActivityPresenter extends FilterControllerItemView.FilterControllerItemViewListener {

    void bindView(final INotificationsActivityView view);
    void unbindView();
    void init();
    void reset();

    /**
     * lastVisibleItem is a list position; the implementation compares it with how many positions
     * it has already loaded to decide whether to fetch the next page.
     */
    void onChangeLastVisibleItem(final int lastVisibleItem);
    void onClickIcon(final String notificationKey);
    void onClickRemoveSelected();
    void onClickFilter();
    void onClickClearFilter();
    void onChangedFilterSystem(final String systemKey);
    void onSelectControllersForFilter(final LinkedHashSet<ControllerIdentifier> checkedControllersIdentifiers);
    void onConfirmRemoveNotifications();
    void onClickUncheckAll();
    void onClickCheckAll();

}
