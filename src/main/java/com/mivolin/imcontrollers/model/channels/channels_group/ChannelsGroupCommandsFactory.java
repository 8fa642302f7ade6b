/*
 * Builds the ordered command sets used by ChannelsGroupType: control sets of up, stop and down for
 * each group type code, and one-command activation sets. Each builder reads its titles from the
 * app resources at call time and pairs them with codes from ChannelsGroupsCommandCodes. Each call
 * returns a fresh LinkedHashSet, so insertion order fixes the order in which commands are later
 * iterated. Type codes without a case get an empty set, never null.
 */
package com.mivolin.imcontrollers.model.channels.channels_group;

import android.content.res.Resources;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Вспомогательный класс, создающий наборы команд для каналов (Управляющей и для активации)
 */
class ChannelsGroupCommandsFactory {
    /**
     * Возвращает возможные команды управления для группы каналов (набор команд)
     * @param groupTypeCode Код группы контроллеров
     * @return Коллекцию доступных с мобильника для этой группы команд
     */
    static LinkedHashSet<ChannelsGroupCommand> createControlCommands(int groupTypeCode) {
        Resources resources = App.getContext().getResources();
        switch (groupTypeCode) {
            case ChannelsGroupCodes.SUNNY_T25D:
                return ChannelsGroupCommandsFactory.createControlCommands_SunnyT25D(resources);
            case ChannelsGroupCodes.SUNNY_NEW:
                return ChannelsGroupCommandsFactory.createControlCommands_SunnyNew(resources);
            case ChannelsGroupCodes.SUNNY_BESTA:
                return ChannelsGroupCommandsFactory.createControlCommands_SunnyBesta(resources);
            // Undefined and Standard land here; their empty set makes
            // ChannelsGroupType.getChannelsCount() report 0 for them.
            default:
                return new LinkedHashSet<>();
        }
    }

    private static LinkedHashSet<ChannelsGroupCommand> createControlCommands_SunnyT25D(Resources resources) {
        ChannelsGroupCommand upCommand = new ChannelsGroupCommand(resources.getString(R.string.command_up), ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_T25D_UP);
        ChannelsGroupCommand stopCommand = new ChannelsGroupCommand(resources.getString(R.string.command_stop), ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_T25D_STOP);
        ChannelsGroupCommand downCommand = new ChannelsGroupCommand(resources.getString(R.string.command_down), ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_T25D_DOWN);
        // LinkedHashSet keeps the order up, stop, down. ChannelsGroupCommand does not override
        // equals, so the three distinct objects never collapse into one, even if two titles or
        // codes coincide.
        return new LinkedHashSet<>(Arrays.asList(upCommand, stopCommand, downCommand));
    }

    private static LinkedHashSet<ChannelsGroupCommand> createControlCommands_SunnyNew(Resources resources) {
        // Same layout as SunnyT25D, but with the codes 136, 170 and 204 in place of 1, 2 and 3.
        ChannelsGroupCommand upCommand = new ChannelsGroupCommand(resources.getString(R.string.command_up), ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_NEW_UP);
        ChannelsGroupCommand stopCommand = new ChannelsGroupCommand(resources.getString(R.string.command_stop), ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_NEW_STOP);
        ChannelsGroupCommand downCommand = new ChannelsGroupCommand(resources.getString(R.string.command_down), ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_NEW_DOWN);
        return new LinkedHashSet<>(Arrays.asList(upCommand, stopCommand, downCommand));
    }


    private static LinkedHashSet<ChannelsGroupCommand> createControlCommands_SunnyBesta(Resources resources) {
        // These are numerically the same codes as SunnyNew; only the constant names differ.
        ChannelsGroupCommand upCommand = new ChannelsGroupCommand(resources.getString(R.string.command_up), ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_BESTA_UP);
        ChannelsGroupCommand stopCommand = new ChannelsGroupCommand(resources.getString(R.string.command_stop), ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_BESTA_STOP);
        ChannelsGroupCommand downCommand = new ChannelsGroupCommand(resources.getString(R.string.command_down), ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_BESTA_DOWN);
        return new LinkedHashSet<>(Arrays.asList(upCommand, stopCommand, downCommand));
    }

    /**
     * Создаёт набор команд, с которыми будут отправлены дынне для активации группы каналов
     * @param groupTypeCode Тип группы, для которой подготавливаются коды
     * @return set призведенных команд
     */
    static LinkedHashSet<ChannelsGroupCommand> createActivationCommands(int groupTypeCode) {
        Resources resources = App.getContext().getResources();
        // SunnyT25D has no activation case here, so it gets an empty set along with every other
        // type code.
        switch (groupTypeCode) {
            case ChannelsGroupCodes.SUNNY_NEW:
                return ChannelsGroupCommandsFactory.createActivationCommands_SunnyNew(resources);
            case ChannelsGroupCodes.SUNNY_BESTA:
                return ChannelsGroupCommandsFactory.createActivationCommands_SunnyBesta(resources);
            default:
                return new LinkedHashSet<>();
        }
    }

    private static LinkedHashSet<ChannelsGroupCommand> createActivationCommands_SunnyNew(Resources resources) {
        // Single P2 command with code 51; SunnyBesta below builds the same pair from its own
        // constant.
        ChannelsGroupCommand command = new ChannelsGroupCommand(resources.getString(R.string.command_p2), ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_NEW_P2);
        return new LinkedHashSet<ChannelsGroupCommand>(Collections.singletonList(command));
    }

    private static LinkedHashSet<ChannelsGroupCommand> createActivationCommands_SunnyBesta(Resources resources) {
        ChannelsGroupCommand command = new ChannelsGroupCommand(resources.getString(R.string.command_p2), ChannelsGroupsCommandCodes.COMMAND_CODE_SUNNY_BESTA_P2);
        return new LinkedHashSet<ChannelsGroupCommand>(Collections.singletonList(command));
    }
}
