/*
 * Lets the UI ask for its running task to be cancelled.
 */
package com.mivolin.core_1msmartphone.control.ui_callbacks;

public interface IUiTaskCallback {
    void onCancelTaskFromUi();
}
