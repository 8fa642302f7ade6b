/*
 * Lets the caller cancel whatever task is currently running.
 */
package com.mivolin.core_1msmartphone.control.ui_listeners;

public interface UiTaskListener {
    void cancelCurrentTask();
}
