/*
 * Callback a list row uses to report a tap on its icon.
 */
package com.mivolin.imcontrollers.gui.notifications;

public interface INotificationsListItemListener {
    void onClickIcon(final String key);
}
