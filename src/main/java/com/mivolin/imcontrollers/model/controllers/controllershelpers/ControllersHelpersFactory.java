/*
 * Hands out controller helpers; both methods ignore the controller type and return the
 * getInstance() result of the undefined helper classes.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers;

import com.mivolin.imcontrollers.model.controllers.ControllerType;

public class ControllersHelpersFactory
{
    public static ControllerHelperBase getHelper( ControllerType controllerType )
    {
        return UndefinedControllerHelper.getInstance();
    }

    public static ControllerHelperRfIrBase getRfIrHelper( ControllerType controllerType )
    {
        return UndefinedRfIrControllerHelper.getInstance();
    }
}
