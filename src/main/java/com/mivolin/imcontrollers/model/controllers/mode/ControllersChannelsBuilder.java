/*
 * Supplies the default channel list for a controller type. It returns a new, empty, mutable
 * ArrayList for any type, null included, so each caller gets its own list to fill.
 */
package com.mivolin.imcontrollers.model.controllers.mode;

import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.controllers.ControllerType;

import java.util.ArrayList;

public class ControllersChannelsBuilder {

    private static final String TAG = "1m_c" + ControllersChannelsBuilder.class.getSimpleName();
    private static final String TAG_LOG = ControllersChannelsBuilder.class.getSimpleName() + " ";

    public static ArrayList<Channel> buildDefaultChannels(ControllerType controllerType) {
        ArrayList<Channel> channels = new ArrayList<>();

        return channels;
    }
}
