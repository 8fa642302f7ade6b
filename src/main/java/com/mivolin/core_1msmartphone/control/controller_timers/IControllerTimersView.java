/*
 * Defines the callbacks a screen implements to take part in ControlTimers' request cycles. They
 * cover start and stop markers for long operations, delivery of fetched timers, failure notices to
 * the user, and opening a timer's settings. Every call carries the controller identifier, so one
 * view can serve several controllers. isNotifyUserStartLongTask is polled by a worker thread while
 * it waits before sending a request.
 */
package com.mivolin.core_1msmartphone.control.controller_timers;

import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;

import java.util.ArrayList;

public interface IControllerTimersView {
    void showColorPickerDialog(ControllerIdentifier controllerIdentifier, ColorPickerListener listener, int colorBrightness, int defaultColor);

    // уведомление о том, что контроллер не активен
    void notifyUserControllerNotActive
    (ControllerIdentifier controllerIdentifier, String controllerAlias);

    void notifyUserFailCreateTimer_OutChannelsAbsent
            (ControllerIdentifier controllerIdentifier);

    void notifyUserFailCreateTimer_DeviceTypeNotSupported
            (ControllerIdentifier controllerIdentifier);

    void notifyUserAddTimerFailed(ControllerIdentifier controllerIdentifier);

    /**
     * timerNumber is -1 when an update was requested with no timer to send.
     */
    void notifyUserTimerChangeFailed
            (ControllerIdentifier controllerIdentifier, int timerNumber);

    void notifyUserDeleteTimerFailed
            (ControllerIdentifier controllerIdentifier);



    /**
     * The list passed in is a fresh copy made for this view alone.
     */
    void onReceiveTimers(ControllerIdentifier controllerIdentifier, ArrayList<ControllerTimer> mTimers, int timersActualCurrent);

    void onStartGetTimers(ControllerIdentifier controllerIdentifier);

    void onStopGetTimers(ControllerIdentifier controllerIdentifier);

    void notifyUserTimersGotFailed
            (ControllerIdentifier controllerIdentifier, String deviceAlias);



    void onStartUpdateTimer(ControllerIdentifier controllerIdentifier);

    void onStartDeleteTimers(ControllerIdentifier controllerIdentifier);

    /**
     * Polled every 50 ms for up to 2 seconds. Returning true as soon as the start is visible lets
     * the request go out without waiting out the full delay.
     */
    boolean isNotifyUserStartLongTask(ControllerIdentifier controllerIdentifier);

    /**
     * Receives a newly built default timer that has not yet been sent to the controller. All
     * registered views get the same instance.
     */
    void showTimerSettings(ControllerTimer timer);
}
