/*
 * Checks a controller's zones against the zone count its guard helper allows and asks
 * GuardZoneManager to create the missing numbered zones; a controller that is null, has no type or
 * has no guard helper is left unchanged.
 */
package com.mivolin.imcontrollers.model.controllers.guard;

import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks.GuardHelper;

import java.util.Collection;

public class GuardZoneUpdater {

    private static final String TAG = "1m_c" + GuardZoneUpdater.class.getSimpleName();
    private static final String TAG_LOG = "c" + GuardZoneUpdater.class.getSimpleName() + " ";

    public static void verifyGuardZones(Controller controller, Collection<GuardZone> guardZones) {
        if (controller == null
                || controller.getType() == null) {
            return;
        }

        GuardHelper guardHelper = controller.getHelper().getGuardHelper();

        if (guardHelper == null) {
            return;
        }

        final int controllerMaxZones = guardHelper.getMaxCountZones();

        // Only a shortfall triggers creation; a collection larger than the maximum is left as it
        // is.
        if (guardZones.size() != controllerMaxZones) {
            if (guardZones.size() < controllerMaxZones) {
                GuardZoneManager.getInstance().createGuardZones(controller, guardZones, controllerMaxZones);
            }
        }
    }

}
