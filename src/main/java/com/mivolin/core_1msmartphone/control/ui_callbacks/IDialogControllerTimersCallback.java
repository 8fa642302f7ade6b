/*
 * Callback from a controller-timers dialog that asks for timers to be loaded, edited, created or
 * deleted; each call carries the view to report back to and the controller it concerns.
 */
package com.mivolin.core_1msmartphone.control.ui_callbacks;

import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;

import java.util.Collection;

public interface IDialogControllerTimersCallback {
    void getTimers(IControllerTimersView view, ControllerIdentifier controllerIdentifier);
    void updateDataOfControllerTimer(IControllerTimersView view, ControllerIdentifier controllerIdentifier, ControllerTimer controllerTimer);
    void onClickCreateControllerTimer(IControllerTimersView view, ControllerIdentifier controllerIdentifier);
    /**
     * Timers to remove are named by their byte ids.
     */
    void onClickDeleteControllerTimers(IControllerTimersView view, ControllerIdentifier controllerIdentifier, Collection<Byte> idsToDelete);
}
