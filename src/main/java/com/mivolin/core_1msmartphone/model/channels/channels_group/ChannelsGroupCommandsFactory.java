/*
 * Builds the ordered command sets for each channel group type code: control commands (up, stop,
 * down) and activation commands (a single P2 command). Titles come from app string resources and
 * codes from ChannelsGroupsCommandCodes. ChannelsGroupType calls createControlCommands while its
 * constants are built. The insertion order of the returned LinkedHashSet is the order in which
 * command codes are later written into activation data.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

class ChannelsGroupCommandsFactory {
    /**
     * Resources are fetched before the switch, so even the paths that return an empty set need an
     * app context. UNDEFINED and STANDARD have no control commands, and any unknown code also
     * yields an empty set.
     */
    static LinkedHashSet<ChannelsGroupCommand> createControlCommands(int typeCode){
        Resources res = AppCore.getContext().getResources();
        switch (typeCode){
            case ChannelsGroupCodes.UNDEFINED:
            case ChannelsGroupCodes.STANDARD:
                return new LinkedHashSet<>();
            case ChannelsGroupCodes.SUNNY_T25D:
                return createControlCommands_SunnyT25D(res);
            case ChannelsGroupCodes.SUNNY_NEW:
                return createControlCommands_SunnyNew(res);
            case ChannelsGroupCodes.SUNNY_BESTA:
                return createControlCommands_SunnyBesta(res);
        }

        return new LinkedHashSet<>();
    }

    /**
     * LinkedHashSet keeps the insertion order up, stop, down. Because ChannelsGroupCommand uses
     * identity equality, all three stay in the set even if two titles were the same.
     */
    private static LinkedHashSet<ChannelsGroupCommand> createControlCommands_SunnyT25D (Resources res){
        String upCommandTitle = res.getString(R.string.command_up);
        ChannelsGroupCommand upCommand = new ChannelsGroupCommand(upCommandTitle, ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_T25D_UP);

        String stopCommandTitle = res.getString(R.string.command_stop);
        ChannelsGroupCommand stopCommand = new ChannelsGroupCommand(stopCommandTitle, ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_T25D_STOP);

        String downCommandTitle = res.getString(R.string.command_down);
        ChannelsGroupCommand downCommand = new ChannelsGroupCommand(downCommandTitle, ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_T25D_DOWN);

        return new LinkedHashSet<>(Arrays.asList(upCommand, stopCommand, downCommand));
    }

    /**
     * Same layout as the T25D set but with the codes 0x88, 0xaa and 0xcc; the Besta set below uses
     * the same values.
     */
    private static LinkedHashSet<ChannelsGroupCommand> createControlCommands_SunnyNew (Resources res){
        String upCommandTitle = res.getString(R.string.command_up);
        ChannelsGroupCommand upCommand = new ChannelsGroupCommand(upCommandTitle, ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_NEW_UP);

        String stopCommandTitle = res.getString(R.string.command_stop);
        ChannelsGroupCommand stopCommand = new ChannelsGroupCommand(stopCommandTitle, ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_NEW_STOP);

        String downCommandTitle = res.getString(R.string.command_down);
        ChannelsGroupCommand downCommand = new ChannelsGroupCommand(downCommandTitle, ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_NEW_DOWN);

        return new LinkedHashSet<>(Arrays.asList(upCommand, stopCommand, downCommand));
    }

    private static LinkedHashSet<ChannelsGroupCommand> createControlCommands_SunnyBesta (Resources res){
        String upCommandTitle = res.getString(R.string.command_up);
        ChannelsGroupCommand upCommand = new ChannelsGroupCommand(upCommandTitle, ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_BESTA_UP);

        String stopCommandTitle = res.getString(R.string.command_stop);
        ChannelsGroupCommand stopCommand = new ChannelsGroupCommand(stopCommandTitle, ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_BESTA_STOP);

        String downCommandTitle = res.getString(R.string.command_down);
        ChannelsGroupCommand downCommand = new ChannelsGroupCommand(downCommandTitle, ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_BESTA_DOWN);

        return new LinkedHashSet<>(Arrays.asList(upCommand, stopCommand, downCommand));
    }

    /**
     * Only SUNNY_NEW and SUNNY_BESTA have an activation command. SUNNY_T25D, UNDEFINED, STANDARD
     * and unknown codes all get an empty set.
     */
    static LinkedHashSet<ChannelsGroupCommand> createActivationCommands (int typeCode) {
        Resources res = AppCore.getContext().getResources();
        switch (typeCode){
            case ChannelsGroupCodes.UNDEFINED:
            case ChannelsGroupCodes.STANDARD:
                return new LinkedHashSet<>();
            case ChannelsGroupCodes.SUNNY_NEW:
                return createActivationCommands_SunnyNew(res);
            case ChannelsGroupCodes.SUNNY_BESTA:
                return createActivationCommands_SunnyBesta(res);
        }

        return new LinkedHashSet<>();
    }

    private static LinkedHashSet<ChannelsGroupCommand> createActivationCommands_SunnyNew (Resources res){
        String p2CommandTitle = res.getString(R.string.command_p2);
        ChannelsGroupCommand p2Command = new ChannelsGroupCommand(p2CommandTitle, ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_NEW_P2);
        // A one-element set holding P2 with code 0x33; the Besta variant builds the same pair from
        // its own constant.
        LinkedHashSet<ChannelsGroupCommand> result = new LinkedHashSet<>(Collections.singletonList(p2Command));
        return result;
    }

    private static LinkedHashSet<ChannelsGroupCommand> createActivationCommands_SunnyBesta (Resources res){
        String p2CommandTitle = res.getString(R.string.command_p2);
        ChannelsGroupCommand p2Command = new ChannelsGroupCommand(p2CommandTitle, ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_BESTA_P2);
        LinkedHashSet<ChannelsGroupCommand> result = new LinkedHashSet<>(Collections.singletonList(p2Command));
        return result;
    }
}
