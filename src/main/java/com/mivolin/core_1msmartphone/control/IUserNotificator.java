/*
 * Passed into IModel.toggleVoiceControlState; each method takes one message string.
 */
package com.mivolin.core_1msmartphone.control;

public interface IUserNotificator
{
    void notify(String message);

    void notifySuccess(String message);

    void notifyError(String message);
}
