/*
 * Checked exception whose message is a localized text meant for the user.
 */
package com.mivolin.core_1msmartphone.utils.log;

public class LogsSendException extends Exception {
    public LogsSendException(String s) {
        super(s);
    }
}
