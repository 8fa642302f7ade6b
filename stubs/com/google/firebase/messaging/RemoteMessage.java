package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for RemoteMessage of the Firebase SDK, written for this project: a message with its
 * sender, data payload and optional notification payload.
 */
public class RemoteMessage {

    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    /**
     * Takes the sender, data and notification directly, unlike the Firebase class, which is built
     * from a Bundle or a RemoteMessage.Builder.
     */
    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        mFrom = from;
        mData = data == null ? new HashMap<String, String>() : data;
        mNotification = notification;
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {

        private final String mTitle;
        private final String mBody;

        public Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
