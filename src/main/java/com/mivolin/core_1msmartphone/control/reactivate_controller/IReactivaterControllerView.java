/*
 * Callbacks that ControllerReactivater makes on the screen running a reactivation: a scan request,
 * scan results as none, one or a set of controllers, and start and finish notices.
 * onFinishReactivationController is the last of them in each flow.
 */
package com.mivolin.core_1msmartphone.control.reactivate_controller;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;

import java.util.LinkedHashSet;

public interface IReactivaterControllerView {

    void notifyUserControllerNotFound();
    
    void startScanNotActivatedControllersWithType(ControllerType controllerType);

    void onStartScanControllers();

    void notifyControllersForReactivateAbsent();

    void notifyControllersForReactivateAbsentButPresentControllersWithOtherHardware();

    void showControllerForReactivate(Controller controller);

    void selectControllerForReactivate(LinkedHashSet<Controller> controllers);

    void onStartActivateControllerInsteadAnotherOne();

    void onFinishReactivationController(boolean success);

}
