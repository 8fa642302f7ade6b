/*
 * Callback contract for widget command tasks keyed by an int task id. It reports channel values
 * received for a controller, the end of channel listening, and a task that failed to send.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_executor;

import com.mivolin.core_1msmartphone.control.IUserNotificator;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.Map;

public interface IWidgetCommandsListener {

    void onGetChannels(int idTask, ControllerIdentifier controllerIdentifier, Map<Integer, Integer> channels);
    void onFinishListenChannels(int idTask);
    void onFailSendTask(int idTask, IUserNotificator userNotificator);
}
