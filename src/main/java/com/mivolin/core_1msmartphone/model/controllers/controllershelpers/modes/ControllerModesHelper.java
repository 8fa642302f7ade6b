/*
 * Maps a controller mode key to its localized group title and to the ordered set of command keys
 * that mode offers. Both lookups compare the key against the mode constants of RolletHelper,
 * JalousieHelper and CurtainHelper. Any other key gets an empty result. Titles come from the app's
 * string resources through AppCore's context.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;

import java.util.LinkedHashSet;

public class ControllerModesHelper {

    /**
     * modeKey must not be null, since equals is called on it. An unknown key yields an empty
     * string rather than an exception.
     */
    public static String getModeTitleByModeKey(String modeKey){
        if(modeKey.equals(RolletHelper.MODE_ROLLET_KEY)) return AppCore.getContext().getResources().getString(R.string.control_group_rollet);
        if(modeKey.equals(JalousieHelper.MODE_JALOUSIE_KEY)) return AppCore.getContext().getResources().getString(R.string.control_group_jalousie);
        if(modeKey.equals(CurtainHelper.MODE_CURTAIN_KEY)) return AppCore.getContext().getResources().getString(R.string.control_group_curtain);
        return "";
    }

    /**
     * Each call builds a new LinkedHashSet, so callers get insertion order (for example Open,
     * Close, Stop for rollet) and can change the set without affecting later calls. An unknown key
     * gives an empty set.
     */
    public static LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String modeKey){
        if(modeKey.equals(RolletHelper.MODE_ROLLET_KEY)) return getCommandsKeys_Rollet();
        if(modeKey.equals(JalousieHelper.MODE_JALOUSIE_KEY)) return getCommandsKeys_Jalousie();
        if(modeKey.equals(CurtainHelper.MODE_CURTAIN_KEY)) return getCommandsKeys_Curtain();
        return new LinkedHashSet();
    }

    private static LinkedHashSet<String> getCommandsKeys_Rollet(){
        LinkedHashSet<String> commands = new LinkedHashSet();

        commands.add(ChannelCommandType.OutOpen.toString());
        commands.add(ChannelCommandType.OutClose.toString());
        commands.add(ChannelCommandType.OutStop.toString());

        return commands;
    }

    private static LinkedHashSet<String> getCommandsKeys_Jalousie(){
        LinkedHashSet<String> commands = new LinkedHashSet();

        commands.add(ChannelCommandType.OutLift.toString());
        commands.add(ChannelCommandType.OutLower.toString());
        commands.add(ChannelCommandType.OutTurnUp.toString());
        commands.add(ChannelCommandType.OutTurnDown.toString());
        commands.add(ChannelCommandType.OutComfort.toString());
        commands.add(ChannelCommandType.OutStop.toString());

        return commands;
    }

    /**
     * Holds the same three keys as the rollet set, with OutPartOpen appended last.
     */
    private static LinkedHashSet<String> getCommandsKeys_Curtain(){
        LinkedHashSet<String> commands = new LinkedHashSet();

        commands.add(ChannelCommandType.OutOpen.toString());
        commands.add(ChannelCommandType.OutClose.toString());
        commands.add(ChannelCommandType.OutStop.toString());

        commands.add(ChannelCommandType.OutPartOpen.toString());

        return commands;
    }

}
