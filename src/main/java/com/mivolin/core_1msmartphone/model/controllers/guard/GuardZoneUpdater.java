/*
 * Brings a controller's guard zones up to the count its guard helper allows. It does this only
 * when the controller, its type and its guard helper are all present and the given collection
 * holds fewer zones than getMaxCountZones. In that case it hands the collection and that maximum
 * to the GuardZoneManager singleton to create the rest.
 */
package com.mivolin.core_1msmartphone.model.controllers.guard;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;

import java.util.Collection;

public class GuardZoneUpdater {

    private static final String TAG = "1m_cGuardZoneUpdater";
    private static final String TAG_LOG = "cGuardZoneUpdater ";

    public static void verifyGuardZones(Controller controller, Collection<GuardZone> guardZones) {

        if (controller == null || controller.getType() == null) {
            return;
        }

        GuardHelper guard = controller.getHelper().getGuardHelper();
        if (guard == null) {
            return;
        }

        if (guardZones.size() == guard.getMaxCountZones()) {
            return;
        }

        // A collection larger than the maximum reaches no branch and is left as it is.
        if (guardZones.size() < guard.getMaxCountZones()) {
            GuardZoneManager.getInstance().createGuardZones(controller, guardZones, guard.getMaxCountZones());
        }
    }
}
