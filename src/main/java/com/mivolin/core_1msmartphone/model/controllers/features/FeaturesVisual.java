/*
 * Picks which animation family a controller is drawn with. Each predicate ORs a fixed set of
 * ControllersHelper model checks and is true when any one of them matches.
 */
package com.mivolin.core_1msmartphone.model.controllers.features;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;

public class FeaturesVisual {
    /**
     * True for the listed relay, roller and switch models. The || chain stops at the first
     * matching check, so the checks after it are not evaluated.
     */
    public static boolean isAnimation_RolletMode(Controller controller) {
        return ControllersHelper.isRelay22(controller)
                || ControllersHelper.isRelay220(controller)
                || ControllersHelper.isRelay133(controller)
                || ControllersHelper.isRoller100(controller)
                || ControllersHelper.isRoller110(controller)
                || ControllersHelper.isSonoffT1Roll(controller)
                || ControllersHelper.isRoller220_1M(controller)
                || ControllersHelper.isRoller221_1M(controller)
                || ControllersHelper.isRollerSwitch1M(controller)
                || ControllersHelper.isRoller120_1M(controller)
                || ControllersHelper.isRoller140_1M(controller);
    }

    /**
     * True only for the four gateway models checked here.
     */
    public static boolean isAnimation_Gateway(Controller controller) {
        return ControllersHelper.isGateway100(controller)
                || ControllersHelper.isGateway110(controller)
                || ControllersHelper.isGateway120(controller)
                || ControllersHelper.isGateway140(controller);
    }

    /**
     * True only for the two barrier models checked here.
     */
    public static boolean isAnimation_Barrier(Controller controller) {
        return ControllersHelper.isBarrier100(controller)
                || ControllersHelper.isBarrier120(controller);
    }
}
