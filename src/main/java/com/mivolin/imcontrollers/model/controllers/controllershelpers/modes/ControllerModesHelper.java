/*
 * Maps a mode key to a localized title and to the ordered set of ChannelCommandType names that the
 * mode offers. Three keys are known: the literal "rollet", JalousieHelper.MODE_JALOUSIE_KEY and
 * CurtainHelper.MODE_CURTAIN_KEY. An unknown key gives an empty title or an empty set.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.modes;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;

import java.util.LinkedHashSet;

public class ControllerModesHelper {

    /**
     * The key must not be null, because key.equals throws on null.
     */
    public static String getModeTitleByModeKey(String key) {

        if (key.equals("rollet")) {
            return App.getContext().getResources().getString(R.string.control_group_rollet);

        } else if (key.equals(JalousieHelper.MODE_JALOUSIE_KEY)) {
            return App.getContext().getResources().getString(R.string.control_group_jalousie);

        } else if (key.equals(CurtainHelper.MODE_CURTAIN_KEY)) {
            return App.getContext().getResources().getString(R.string.control_group_curtain);
        }

        return "";
    }

    /**
     * A new LinkedHashSet is built on each call, so callers get the commands in insertion order
     * and may modify the set without affecting later calls. A null key throws.
     */
    public static LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String key) {

        if (key.equals("rollet")) {
            return getCommandsKeys_Rollet();

        } else if (key.equals(JalousieHelper.MODE_JALOUSIE_KEY)) {
            return getCommandsKeys_Jalousie();

        } else if (key.equals(CurtainHelper.MODE_CURTAIN_KEY)) {
            return getCommandsKeys_Curtain();
        }

        return new LinkedHashSet<>();
    }

    /**
     * Rollet and curtain share open, close and stop; curtain also adds part-open.
     */
    private static LinkedHashSet<String> getCommandsKeys_Rollet() {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        result.add(ChannelCommandType.OutOpen.toString());
        result.add(ChannelCommandType.OutClose.toString());
        result.add(ChannelCommandType.OutStop.toString());

        return result;
    }

    /**
     * Stop is added last, so it comes last in iteration order.
     */
    private static LinkedHashSet<String> getCommandsKeys_Jalousie() {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        result.add(ChannelCommandType.OutLift.toString());
        result.add(ChannelCommandType.OutLower.toString());
        result.add(ChannelCommandType.OutTurnUp.toString());
        result.add(ChannelCommandType.OutTurnDown.toString());
        result.add(ChannelCommandType.OutComfort.toString());
        result.add(ChannelCommandType.OutStop.toString());

        return result;
    }

    private static LinkedHashSet<String> getCommandsKeys_Curtain() {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        result.add(ChannelCommandType.OutOpen.toString());
        result.add(ChannelCommandType.OutClose.toString());
        result.add(ChannelCommandType.OutStop.toString());
        result.add(ChannelCommandType.OutPartOpen.toString());

        return result;
    }
}
