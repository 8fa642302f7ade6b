/*
 * Holds one notification message as a key paired with its text; the key is fixed at construction
 * while the text can be replaced later through setMessage, and the object is Serializable.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages;

import java.io.Serializable;

public class ScenarioNotificationMessage implements Serializable {

    private String mKey;
    private String mMessage;

    public ScenarioNotificationMessage (String key, String message) {
        mKey = key;
        mMessage = message;
    }

    public String getKey() {return mKey;}
    public String getMessage() {return mMessage;}

    public void setMessage(String message) {
        mMessage = message;
    }
}
