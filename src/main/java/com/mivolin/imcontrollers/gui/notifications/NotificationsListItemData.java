/*
 * Serializable holder for one notification list row: key, title, body and time strings plus a
 * checked flag, all public and set by the constructor.
 */
package com.mivolin.imcontrollers.gui.notifications;

import java.io.Serializable;

class NotificationsListItemData implements Serializable {
    NotificationsListItemData(String key, String title, String body, String time, boolean checked) {
        this.key = key;
        this.title = title;
        this.body = body;
        this.time = time;
        this.checked = checked;
    }

    public String key;
    public String title;
    public String body;
    public String time;
    public boolean checked;
}
