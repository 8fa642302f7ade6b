/*
 * Static helpers over collections of ControllerPort: one maps ports to their titles and one
 * filters out the ports not usable by an energy monitor, each keeping the input order.
 */
package com.mivolin.core_1msmartphone.model.controllers.port;

import java.util.ArrayList;
import java.util.Collection;

public class ControllerPortUtils {

    public static ArrayList<String> getTitlesOfPorts(Collection<ControllerPort> ports){
        // A null collection yields an empty list rather than null.
        if (ports == null)
            return new ArrayList<>();

        ArrayList<String> portsTitles = new ArrayList<>();
        for (ControllerPort port : ports)
            portsTitles.add(port.getTitle());
        return portsTitles;
    }

    /**
     * Keeps order: [Gpio0, Gpio1, Gpio3, Gpio4] gives [Gpio0, Gpio4]. No null check here, so ports
     * must be non-null.
     */
    public static ArrayList<ControllerPort> getPortsCompatibleEnergyMonitor(Collection<ControllerPort> ports){
        ArrayList<ControllerPort> compatiblePorts = new ArrayList<>();
        for (ControllerPort port : ports){
            if (isCompatibleEnergyMonitor(port))
                compatiblePorts.add(port);
        }
        return compatiblePorts;
    }

    private static boolean isCompatibleEnergyMonitor(ControllerPort port){
        // Only Gpio1 and Gpio3 are excluded; every other port, Undefined included, counts as
        // compatible.
        if (port == ControllerPort.Gpio1 || port == ControllerPort.Gpio3)
            return false;

        return true;
    }
}
