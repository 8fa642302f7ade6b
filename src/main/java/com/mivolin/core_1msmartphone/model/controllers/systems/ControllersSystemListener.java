/*
 * Callback contract for controller system events: active system updates and changes, attempts to
 * add a controller, removal of a group of controllers, and changes to home network data or the
 * password. Most callbacks receive the ControllersSystem_v2 involved; home network changes pass
 * only the system key.
 */
package com.mivolin.core_1msmartphone.model.controllers.systems;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.Collection;

public interface ControllersSystemListener {

    public void updateActiveSystem(ControllersSystem_v2 activeSystem);

    public void tryAddControllerToSystem(ControllersSystem_v2 activeSystem, ControllerIdentifier controllerIdentifier);

    /**
     * Gets all removed identifiers in one call, together with the system they left.
     */
    public void onRemoveControllersFromSystem(ControllersSystem_v2 system,
                                              Collection<ControllerIdentifier> controllerIdentifiers);

    public void onSystemHomeNetworkDataChanged(String systemKey);

    public void onActiveSystemChanged(ControllersSystem_v2 newActiveSystem);

    public void onSystemPasswordChanged(ControllersSystem_v2 controllersSystem);
}
