package com.mivolin.core_1msmartphone.model.channels.commands;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DeaDrive1mHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds the command sets for each supported controller model from that controller's channel list.
 * Each command is keyed to one channel through createKeyForChannel(controller, channel), and every
 * command here is created with the final flag set to false. Channels are looked up by number, and
 * a number the controller lacks adds no commands, so an incomplete channel list gives fewer
 * commands rather than an error.
 */
public class CommandsBuilder {


    /**
     * Builds the on, off and stop commands for the channel with number channelId, each aliased
     * with its own type name. It returns an empty list when the controller has no channel with
     * that number.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoffT1_2(int channelId, String applicationSourceSerial, Controller c){
        ArrayList<ChannelCommand_v2> commandsList = new ArrayList<>();
        //получаем канал по номеру
        Channel ch = ChannelsHelper.getChannelByNumb(c.getChannels(), channelId);
        if (ch == null)
            return commandsList;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(c, ch);
        //включить канал
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commandsList.add(cmd);
        String alias = ChannelCommandType.OutOn.getName();
        cmd.setAlias(alias);
        //выключить канал
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commandsList.add(cmd);
        alias = ChannelCommandType.OutOff.getName();
        cmd.setAlias(alias);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commandsList.add(cmd);
        alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commandsList;
    }

    //DeaDrive
    private static Set<ChannelCommand_v2> buildCommandsForDeaDrive1m(String applicationSourceSerial, Controller controller){

        // Gathers the DeaDrive commands. Channel 0 is the drive output and channel 1 is the lock
        // output. The named input channels get their own command sets, and the variable input
        // range gets plain active and inactive pairs. The result is a HashSet, so the order of the
        // lists is not kept in what the caller receives.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        commandsForController.addAll( buildCommandsForDeaDrive1m_OutDrive(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_OutLock(applicationSourceSerial, controller) );

        commandsForController.addAll( buildCommandsForDeaDrive1m_InAttention(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_InLock(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_InSignalLamp(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_InOut24Vst(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_InDrive1(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_InDrive2(applicationSourceSerial, controller) );

        // Both bounds are inclusive, so every number from CH_NUMB_IN_UI_VARIABLE_FIRST through
        // CH_NUMB_IN_UI_VARIABLE_LAST is tried. Numbers with no channel add nothing.
        for (int usualChNumb=DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_FIRST; usualChNumb<=DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_LAST; usualChNumb++){
            commandsForController.addAll( buildCommandsForDeaDrive1m_InUsual(applicationSourceSerial, controller, usualChNumb) );
        }

        return commandsForController;
    }

    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_OutDrive(String applicationSourceSerial, Controller controller){

        // Channel 0 is the drive output and gets four commands: open, partial open, close and
        // stop. The list is empty when channel 0 is missing.
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb( controller.getChannels(), 0 );
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Открыть
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOpen, false);
        commands.add(cmd);
        String alias = ChannelCommandType.OutOpen.getName();
        cmd.setAlias(alias);

        //Част. открыть
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutPartOpen, false);
        commands.add(cmd);
        alias = ChannelCommandType.OutPartOpen.getName();
        cmd.setAlias(alias);

        //Закрыть
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutClose, false);
        commands.add(cmd);
        alias = ChannelCommandType.OutClose.getName();
        cmd.setAlias(alias);

        //Стоп
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commands.add(cmd);
        alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commands;

    }
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_OutLock(String applicationSourceSerial, Controller controller){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb( controller.getChannels(), 1 );
        if (ch == null)
            return commands;
        // The lock output gets OutOn and OutOff commands, but their aliases come from OutOpen and
        // OutClose. The user sees open and close labels while the command types stay on and off.
        // When editing, keep each type and alias pair together.
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Открыть->Вкл
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commands.add(cmd);
        String alias = ChannelCommandType.OutOpen.getName();
        cmd.setAlias(alias);

        //Закрыть->Выкл
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);
        alias = ChannelCommandType.OutClose.getName();
        cmd.setAlias(alias);

        return commands;

    }
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InAttention(String applicationSourceSerial, Controller controller){
        // Attention is treated as a plain input, with only active and inactive states.
        return buildCommandsForDeaDrive1m_InUsual(applicationSourceSerial, controller, DeaDrive1mHelper.CH_NUMB_IN_UI_ATTENTION);
    }
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InLock(String applicationSourceSerial, Controller controller){
        // The lock input reports open and closed states through InOpen and InClose.
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb( controller.getChannels(), DeaDrive1mHelper.CH_NUMB_IN_UI_LOCK );
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Открыто
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InOpen, false);
        commands.add(cmd);
        String alias = ChannelCommandType.InOpen.getName();
        cmd.setAlias(alias);

        //Закрыто
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InClose, false);
        commands.add(cmd);
        alias = ChannelCommandType.InClose.getName();
        cmd.setAlias(alias);

        return commands;

    }
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InSignalLamp(String applicationSourceSerial, Controller controller){
        return buildCommandsForDeaDrive1m_InUsual(applicationSourceSerial, controller, DeaDrive1mHelper.CH_NUMB_IN_UI_SIGNAL_LAMP);
    }
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InOut24Vst(String applicationSourceSerial, Controller controller){
        return buildCommandsForDeaDrive1m_InUsual(applicationSourceSerial, controller, DeaDrive1mHelper.CH_NUMB_IN_UI_OUT_24VST);
    }
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InDrive1(String applicationSourceSerial, Controller controller){
        return buildCommandsForDeaDrive1m_InDrive(applicationSourceSerial, controller, DeaDrive1mHelper.CH_NUMB_IN_UI_DRIVE1);
    }
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InDrive2(String applicationSourceSerial, Controller controller){
        return buildCommandsForDeaDrive1m_InDrive(applicationSourceSerial, controller, DeaDrive1mHelper.CH_NUMB_IN_UI_DRIVE2);
    }

    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InDrive(String applicationSourceSerial, Controller controller, int chNumb){
        // Shared by both drive inputs. It reports opening, closing and stopped states for the
        // channel number passed in.
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb( controller.getChannels(), chNumb );
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Открывается
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InOpening, false);
        commands.add(cmd);
        String alias = ChannelCommandType.InOpening.getName();
        cmd.setAlias(alias);

        //Закрывается
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InClosing, false);
        commands.add(cmd);
        alias = ChannelCommandType.InClosing.getName();
        cmd.setAlias(alias);

        //Остановлено
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InStop, false);
        commands.add(cmd);
        alias = ChannelCommandType.InStop.getName();
        cmd.setAlias(alias);

        return commands;
    }
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InUsual(String applicationSourceSerial, Controller controller, int chNumb){
        // Shared by every plain input, including attention, signal lamp, 24V output and the
        // variable range. It yields an InActive and InInactive pair, or an empty list when chNumb
        // has no channel.
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb( controller.getChannels(), chNumb );
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Включено
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);
        String alias = ChannelCommandType.InActive.getName();
        cmd.setAlias(alias);

        //Выключено
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);
        alias = ChannelCommandType.InInactive.getName();
        cmd.setAlias(alias);

        return commands;
    }

    //SonoffT1_3
    private static Set<ChannelCommand_v2> buildCommandsForSonoffT1_3(String applicationSourceSerial, Controller controller){

        // Returns a HashSet, so the per-channel list order is lost.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        // Channels 0, 1 and 2 are tried, with three commands for each channel found. A device with
        // all three gives up to nine, and a device with fewer channels gives fewer.
        for (int ch=0; ch<3; ch++) {
            commandsForController.addAll(buildOutCommandsForSonoffT1_3(ch, applicationSourceSerial, controller));
        }

        return commandsForController;
    }
    /**
     * Same output as the T1_2 builder: OutOn, OutOff and OutStop for the given channel number,
     * each aliased with its type name. The list is empty when the channel is not found.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoffT1_3(int channelId, String applicationSourceSerial, Controller c){
        ArrayList<ChannelCommand_v2> commandsList = new ArrayList<>();
        //получаем канал по номеру
        Channel ch = ChannelsHelper.getChannelByNumb(c.getChannels(), channelId);
        if (ch == null)
            return commandsList;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(c, ch);
        //включить канал
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commandsList.add(cmd);
        String alias = ChannelCommandType.OutOn.getName();
        cmd.setAlias(alias);
        //выключить канал
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commandsList.add(cmd);
        alias = ChannelCommandType.OutOff.getName();
        cmd.setAlias(alias);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commandsList.add(cmd);
        alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commandsList;
    }

    //SonoffSlampher
    private static Set<ChannelCommand_v2> buildCommandsForSonoffSlampher(String applicationSourceSerial, Controller controller){

        // Merges channel 0 output commands with the input commands from channels 1 and 2 into one
        // set.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        commandsForController.addAll( buildOutCommandsForSonoffSlampher(applicationSourceSerial, controller) );
        commandsForController.addAll( buildInCommandsForSonoffSlampher(applicationSourceSerial, controller) );

        return commandsForController;
    }
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoffSlampher(String applicationSourceSerial, Controller controller){

        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        // Channel 0 is the only output. On, off and stop all share its key.
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //включить канал 0
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commands.add(cmd);
        //выключить канал 0
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commands.add(cmd);
        String alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commands;
    }
    private static ArrayList<ChannelCommand_v2> buildInCommandsForSonoffSlampher(String applicationSourceSerial, Controller controller){

        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        // If channel 1 is missing, the method returns here, so channel 2 is never looked up, even
        // when the controller has it.
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        //Вход 2
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        // A missing channel 2 still returns the two channel 1 commands already collected.
        if (ch == null)
            return commands;
        commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        return commands;
    }

    //RelayEnergyFilter
    private static Set<ChannelCommand_v2> buildCommandsForRelayEnergyFilter(String applicationSourceSerial, Controller controller){

        // Merges the channel 0 relay commands with the sensor value commands from channels 6 to 8.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        commandsForController.addAll( buildOutCommandsForRelayEnergyFilter(applicationSourceSerial, controller) );
        commandsForController.addAll( buildSensorsCommandsForRelayEnergyFilter(applicationSourceSerial, controller) );

        return commandsForController;
    }
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelayEnergyFilter(String applicationSourceSerial, Controller controller){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        // This relay output has only on and off, with no stop command.
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //включить канал 0
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commands.add(cmd);

        //выключить канал 0
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);

        return commands;
    }
    private static ArrayList<ChannelCommand_v2> buildSensorsCommandsForRelayEnergyFilter(String applicationSourceSerial, Controller controller)
    {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        // Sensor channels 6, 7 and 8 are each checked on their own, so a missing one does not hide
        // the others. This differs from the numbered-input builders, which stop at the first
        // missing channel. Each sensor found adds a single InValue command.
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(),6);
        if (ch != null) {
            String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
            ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InValue, false);
            commands.add(cmd);
        }

        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(),7);
        if (ch != null) {
            String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
            ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InValue, false);
            commands.add(cmd);
        }

        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(),8);
        if (ch != null) {
            String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
            ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InValue, false);
            commands.add(cmd);
        }

        return commands;
    }

    //Esp01
    private static Set<ChannelCommand_v2> buildCommandsForEsp01(String applicationSourceSerial, Controller controller){

        // Merges the channel 0 output commands with the inputs on channels 1 and 2 and the
        // temperature and humidity commands.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        commandsForController.addAll( buildOutCommandsForEsp01(applicationSourceSerial, controller) );
        commandsForController.addAll( buildInCommandsForEsp01(applicationSourceSerial, controller) );

        return commandsForController;
    }
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForEsp01(String applicationSourceSerial, Controller controller){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //включить канал 0
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commands.add(cmd);
        //выключить канал 0
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commands.add(cmd);
        String alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commands;
    }
    private static ArrayList<ChannelCommand_v2> buildInCommandsForEsp01(String applicationSourceSerial, Controller controller){

        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        // If channel 1 is missing, the method returns here. Channel 2 and the temperature and
        // humidity commands appended at the end are then skipped too.
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        //Вход 2
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        // This return also comes before the temperature and humidity commands are appended. Those
        // appear only when both channel 1 and channel 2 exist.
        if (ch == null)
            return commands;
        commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        commands.addAll(buildInTempChannelCommandsForRelayTempHum(applicationSourceSerial, controller));
        commands.addAll(buildInHumChannelCommandsForRelayTempHum(applicationSourceSerial, controller));

        return commands;
    }


    //SonoffRelay100
    private static Set<ChannelCommand_v2> buildCommandsForRelaySonoff100(String applicationSourceSerial, Controller controller){

        // Merges the channel 0 output commands with the inputs on channels 1 to 3 and the
        // temperature and humidity commands.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        commandsForController.addAll( buildOutCommandsForRelaySonoff100(applicationSourceSerial, controller) );
        commandsForController.addAll( buildInCommandsForRelaySonoff100(applicationSourceSerial, controller) );

        return commandsForController;
    }
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelaySonoff100(String applicationSourceSerial, Controller controller){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //включить канал 0
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commands.add(cmd);
        //выключить канал 0
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commands.add(cmd);
        String alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commands;
    }
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelaySonoff100(String applicationSourceSerial, Controller controller){

        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        // Each early return in this method also skips the temperature and humidity commands at the
        // end. They are added only when channels 1, 2 and 3 all exist.
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        //Вход 2
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        // When channel 2 is missing, only the channel 1 pair is returned, and channel 3 is not
        // checked.
        if (ch == null)
            return commands;
        commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        //Вход 3
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        // When channel 3 is missing, the pairs for channels 1 and 2 are kept.
        if (ch == null)
            return commands;
        commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);


        commands.addAll(buildInTempChannelCommandsForRelayTempHum(applicationSourceSerial, controller));
        commands.addAll(buildInHumChannelCommandsForRelayTempHum(applicationSourceSerial, controller));

        return commands;
    }

    //SonoffMini
    private static Set<ChannelCommand_v2> buildCommandsForRelaySonoffMini(String applicationSourceSerial, Controller controller){

        // Merges the channel 0 output commands with the input commands into one set.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        commandsForController.addAll( buildOutCommandsForRelaySonoffMini(applicationSourceSerial, controller) );
        commandsForController.addAll( buildInCommandsForRelaySonoffMini(applicationSourceSerial, controller) );

        return commandsForController;
    }
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelaySonoffMini(String applicationSourceSerial, Controller controller){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        // Channel 0 is the only output. It gets on, off and stop, and the list is empty when the
        // channel is missing.
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //включить канал 0
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commands.add(cmd);
        //выключить канал 0
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commands.add(cmd);
        String alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commands;
    }
}
