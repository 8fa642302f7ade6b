package com.mivolin.core_1msmartphone.model.export_import;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Both maps share one system key string, so a system's controllers and its permission are looked
 * up by the same key.
 */
public class ExportSettings {

    public int protocolVersion;

    //Map<SystemKey(Mac+-+SystemNumber), LinkedHashSet<ControllerIdentifier>>
    public Map<String, LinkedHashSet<ControllerIdentifier>> controllersBySystemKey;

    //Map<SystemKey(Mac+-+SystemNumber), PermissionExport>
    //If there are no rights for the system, then there is no data for the system
    public Map<String, Integer> permissionsBySystemKey;
}
