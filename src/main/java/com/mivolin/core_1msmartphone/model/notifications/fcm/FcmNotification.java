/*
 * Holds one stored notification: its row key, the system and controller it belongs to, the title,
 * body and time text, the received time and a visual type. NotificationsDbManager copies each
 * field into the column of the same meaning and rebuilds objects from rows. Every field is mutable
 * through a setter. The class has no equals or hashCode, so sets compare instances by identity.
 */
package com.mivolin.core_1msmartphone.model.notifications.fcm;

public class FcmNotification {

    /**
     * Identifies the notification's row; saving a notification updates the row with this key, and
     * removing by key deletes it.
     */
    private String mKey;

    private String mSystemKey;
    private String mControllerKey;

    private String mTitle;
    private String mBody;
    /**
     * Kept as text, while mReceivedTime is a long in the integer received_time column.
     */
    private String mTime;

    private long mReceivedTime;

    /**
     * Stored as an integer; reads fall back to -1 when the column cannot be read.
     */
    private int mVisualType;

    public FcmNotification(final String key,
                           final String systemKey,
                           final String controllerKey,
                           final String title,
                           final String body,
                           final String time,
                           final long receivedTime,
                           final int visualType) {

        mKey = key;

        mSystemKey = systemKey;
        mControllerKey = controllerKey;

        mTitle = title;
        mBody = body;
        mTime = time;

        mReceivedTime = receivedTime;

        mVisualType = visualType;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public long getReceivedTime() {
        return mReceivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        mReceivedTime = receivedTime;
    }

    public String getSystemKey() {
        return mSystemKey;
    }

    public void setSystemKey(String systemKey) {
        mSystemKey = systemKey;
    }

    public String getControllerKey() {
        return mControllerKey;
    }

    public void setControllerKey(String controllerKey) {
        mControllerKey = controllerKey;
    }

    public int getVisualType() {
        return mVisualType;
    }

    public void setVisualType(int visualType) {
        mVisualType = visualType;
    }
}
