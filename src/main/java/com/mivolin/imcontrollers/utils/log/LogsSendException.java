/*
 * Checked exception whose message LogsSender builds from localized string resources.
 */
package com.mivolin.imcontrollers.utils.log;

public class LogsSendException extends Exception {

    public LogsSendException(String detailMessage) {
        super(detailMessage);
    }

}
