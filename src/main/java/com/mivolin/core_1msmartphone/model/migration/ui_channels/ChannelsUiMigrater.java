/*
 * Renumbers a controller's channels between the model numbering and the UI numbering, and rewrites
 * the stored references that embed a channel number so they keep pointing at the same channel.
 * migrateToUiChannels picks a per-type path from the controller type. Each path rewrites the
 * channel number inside command keys, scenario action master keys, clause first-parameter keys,
 * voice tags and channel-group keys, and only then renumbers the Channel objects, because every
 * key step derives the old keys from the channels' current model numbers.
 * convertUiChannelsNumbersToModelChannelsNumbers goes the other way on a channel collection alone
 * and touches no stored keys. All members are static and share no mutable state.
 */
package com.mivolin.core_1msmartphone.model.migration.ui_channels;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionsHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DeaDrive1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIrFeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.VoiceChannel;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ChannelsUiMigrater
{
    /**
     * Prefix for the messages that changeUiChannelsNumbersToModelChannelsNumbers writes through
     * MivoLinLogWriter when a UI number in its range has no channel.
     */
    private static final String TAG_LOG = "cChannelsUiMigrater ";
    private static final String TAG = "1m_cChannelsUiMigrater";


    // Обновить номера и ключи каналов в данном контроллере: model номера => UI номера
    public static void migrateToUiChannels(Controller controller)
    {
        // A null controller leaves all stored data untouched.
        if (controller == null) return;

        // getType() must not be null, because switching on a null enum throws
        // NullPointerException. Types that are not listed fall through and nothing is changed.
        // GateRf_FE and Gate101 share the GateRfIr1M bounds, and Gate111 shares the GateIr_1M
        // bounds.
        switch (controller.getType())
        {
            case Gate111:
            case GateIr_1M:
                migrateToUiChannels_GateIr1M(controller);
                break;

            case Gate101:
            case GateRf_1M:
            case GateRf_FE:
                migrateToUiChannels_GateRfIr1M(controller);
                break;

            case SonoffRfBridge:
            case SonoffRfBridgeHttp:
                migrateToUiChannels_SonoffRfBridge(controller);
                break;

            case DeaDrive1M:
                migrateToUiChannels_DeaDrive1M(controller);
                break;
        }
    }

    /**
     * The four key-rewriting steps each read channel.getNumber() as the old model number, so the
     * renumbering of the Channel objects has to stay last. If it ran first, every step would treat
     * UI numbers as model numbers and build keys that match nothing stored.
     */
    private static void migrateToUiChannels_GateIr1M(Controller controller)
    {
        changeChannelsNumbersInKeysInCommands_GateIr1M(controller);
        changeChannelsNumbersInKeysInScenarios_GateIr1M(controller);
        changeChannelsNumbersInKeysInVoiceTags_GateIr1M(controller);
        changeChannelsNumbersInKeysInChannelsOfGroups_GateIr1m(controller);
        // This is the only step that mutates the Channel objects. It works on the full channel
        // list, not on the filtered selection the earlier steps use.
        changeChannelsNumbers_GateIr1M(controller.getChannels());
    }

    /**
     * Same five-step order as the GateIr1M path, with the channel range bounded by
     * GateRfIr1mHelper.CHANNEL_NUMBER_IR_LAST.
     */
    private static void migrateToUiChannels_GateRfIr1M(Controller controller)
    {
        changeChannelsNumbersInKeysInCommands_GateRfIr1M(controller);
        changeChannelsNumbersInKeysInScenarios_GateRfIr1M(controller);
        changeChannelsNumbersInKeysInVoiceTags_GateRfIr1M(controller);
        changeChannelsNumbersInKeysInChannelsOfGroups_GateRfIr1m(controller);
        changeChannelsNumbers_GateRfIr1M(controller.getChannels());
    }

    /**
     * Same five-step order, with the bounds taken from the UI-numbered constants of
     * GateRfIrFeHelper.
     */
    private static void migrateToUiChannels_GateRfIrFe(Controller controller)
    {
        changeChannelsNumbersInKeysInCommands_GateRfIrFe(controller);
        changeChannelsNumbersInKeysInScenarios_GateRfIrFe(controller);
        changeChannelsNumbersInKeysInVoiceTags_GateRfIrFe(controller);
        changeChannelsNumbersInKeysInChannelsOfGroups_GateRfIrFe(controller);
        changeChannelsNumbers_GateRfIrFe(controller.getChannels());
    }

    /**
     * Same five-step order, bounded by SonoffRfBridgeHelper.CHANNEL_NUMBER_RF_LAST.
     */
    private static void migrateToUiChannels_SonoffRfBridge(Controller controller)
    {
        changeChannelsNumbersInKeysInCommands_SonoffRfBridge(controller);
        changeChannelsNumbersInKeysInScenarios_SonoffRfBridge(controller);
        changeChannelsNumbersInKeysInVoiceTags_SonoffRfBridge(controller);
        changeChannelsNumbersInKeysInChannelsOfGroups_SonoffRfBridge(controller);
        changeChannelsNumbers_SonoffRfBridge(controller.getChannels());
    }

    /**
     * Same five-step order, but the channel selection starts at model number 2 and runs upward, so
     * channels numbered 0 and 1 keep their keys and numbers.
     */
    private static void migrateToUiChannels_DeaDrive1M(Controller controller)
    {
        changeChannelsNumbersInKeysInCommands_DeaDrive1M(controller);
        changeChannelsNumbersInKeysInScenarios_DeaDrive1M(controller);
        changeChannelsNumbersInKeysInVoiceTags_DeaDrive1M(controller);
        changeChannelsNumbersInKeysInChannelsOfGroups_DeaDrive1M(controller);
        changeChannelsNumbers_DeaDrive1M(controller.getChannels());
    }

    /**
     * Each wrapper only chooses which channels take part, through the matching selector; the
     * rewrite itself is shared.
     */
    private static void changeChannelsNumbersInKeysInCommands_GateIr1M(Controller controller)
    {
        changeChannelsNumbersInKeysInCommands(controller, getRfIrChannels_GateIr1M(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInCommands_GateRfIr1M(Controller controller)
    {
        changeChannelsNumbersInKeysInCommands(controller, getRfIrChannels_GateRfIr1M(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInCommands_GateRfIrFe(Controller controller)
    {
        changeChannelsNumbersInKeysInCommands(controller, getRfIrChannels_GateRfIrFe(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInCommands_SonoffRfBridge(Controller controller)
    {
        changeChannelsNumbersInKeysInCommands(controller, getRfIrChannels_SonoffRfBridge(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInCommands_DeaDrive1M(Controller controller)
    {
        changeChannelsNumbersInKeysInCommands(controller, getUiChannels_DeaDrive1M(controller.getChannels()));
    }

    /**
     * Works out a new key for every stored command of the given channels and hands the whole batch
     * to ChannelCommandsManager.replaceCommands in a single call. If the channel list is empty,
     * the replacement map is empty too.
     */
    private static void changeChannelsNumbersInKeysInCommands(Controller controller, ArrayList<Channel> channels)
    {
        String controllerKey = controller.getSystemKey();

        // Channel keys are built from the channels' current model numbers, which is what the
        // stored commands are still indexed by.
        ArrayList<String> channelsKeys = ChannelsHelper.getChannelsKeys(controller, channels);

        Map<String, Set<ChannelCommand_v2>> commandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(controllerKey, channelsKeys);

        // Keyed by the old command key, so replaceCommands can find the record to replace. A
        // duplicate old key keeps only the last clone, and LinkedHashMap keeps insertion order.
        Map<String, ChannelCommand_v2> commandsNeedToReplace = new LinkedHashMap<>();           // <Старый ключ команды, команда с измененным номером канала и в ключе канала и в ключе команды

        // The outer map key is not used. Each command carries its own channel key, and the number
        // is read from there.
        for (String channelKeyCommand : commandsOfChannels.keySet())
        {
            // команды канала
            Set<ChannelCommand_v2> commandsOfChannel = commandsOfChannels.get(channelKeyCommand);

            // Обработать каждую команду канала
            for (ChannelCommand_v2 command : commandsOfChannel)
            {
                // The old number comes from the command's stored channel key, not from the Channel
                // object, so it reflects exactly what is persisted.
                int oldChannelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(command.getChannelKey());

                int newChannelNumber = ChannelsHelper.convertModelChannelNumberToUiChannelNumber(oldChannelNumber);

                // The same old-to-new substitution is applied to both the channel key and the
                // command key, so a command stays linked to its renamed channel.
                String newChannelKeyOfCommand = UniversalKeyHelper_ControllerIdentifier.replaceChannelNumberInKey(command.getChannelKey(), oldChannelNumber, newChannelNumber);
                String oldCommandKeyOfNewCommand = command.getKey();
                String newCommandKeyOfNewCommand = UniversalKeyHelper_ControllerIdentifier.replaceChannelNumberInKey(oldCommandKeyOfNewCommand, oldChannelNumber, newChannelNumber);

                // The original command object is not modified; a clone carries both new keys.
                ChannelCommand_v2 newCommand = ChannelCommandsHelper.cloneCommandWithNewCommandKeyAndChannelKey(command, newCommandKeyOfNewCommand, newChannelKeyOfCommand);

                // Сохранить команду ключ которой надо будет изменить
                commandsNeedToReplace.put(oldCommandKeyOfNewCommand, newCommand);
            }
        }

        // Заменить в базе данных
        ChannelCommandsManager.getInstance().replaceCommands(commandsNeedToReplace);
    }


    private static void changeChannelsNumbersInKeysInScenarios_GateIr1M(Controller controller)
    {
        changeChannelsNumbersInKeysInScenarios(controller, getRfIrChannels_GateIr1M(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInScenarios_GateRfIr1M(Controller controller)
    {
        changeChannelsNumbersInKeysInScenarios(controller, getRfIrChannels_GateRfIr1M(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInScenarios_GateRfIrFe(Controller controller)
    {
        changeChannelsNumbersInKeysInScenarios(controller, getRfIrChannels_GateRfIrFe(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInScenarios_SonoffRfBridge(Controller controller)
    {
        changeChannelsNumbersInKeysInScenarios(controller, getRfIrChannels_SonoffRfBridge(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInScenarios_DeaDrive1M(Controller controller)
    {
        changeChannelsNumbersInKeysInScenarios(controller, getUiChannels_DeaDrive1M(controller.getChannels()));
    }

    /**
     * Actions and clauses are independent lookups over the same channel keys, so their order does
     * not matter. Both must run before the channels are renumbered.
     */
    private static void changeChannelsNumbersInKeysInScenarios(Controller controller, ArrayList<Channel> channels)
    {
        changeChannelsNumbersInKeysInScenariosActions(controller, channels);
        changeChannelsNumbersInKeysInScenariosClauses(controller, channels);
    }

    /**
     * Rewrites the channel number inside each action's master key and saves the clones as one
     * batch through saveActionsInDb.
     */
    private static void changeChannelsNumbersInKeysInScenariosActions(Controller controller, ArrayList<Channel> channels)
    {
        ArrayList<String> channelsKeys = ChannelsHelper.getChannelsKeys(controller, channels);

        // These are the actions ActionManager returns for the channels' current model-numbered
        // keys.
        LinkedHashSet<Action> actions = ActionManager.getInstance().getAllActionsOfChannels(channelsKeys);

        LinkedHashSet<Action> newActions = new LinkedHashSet<>();

        // Обработать все действия
        for (Action action : actions)
        {
            // The master key is the part of an action that carries the channel number; no other
            // field of the action is changed.
            String masterKey = action.getMasterKey();

            int oldChannelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(masterKey);

            int newChannelNumber = ChannelsHelper.convertModelChannelNumberToUiChannelNumber(oldChannelNumber);

            // For example, if the master key holds model number n, the clone's master key holds
            // convertModelChannelNumberToUiChannelNumber(n) in the same position.
            String newValueMasterKey = UniversalKeyHelper_ControllerIdentifier.replaceChannelNumberInKey(masterKey, oldChannelNumber, newChannelNumber);

            // Изменить номер канала в МАСТЕРКЛЮЧЕ действия

            Action newAction = ActionsHelper.cloneActionWithNewMasterKey(action, newValueMasterKey);

            // Clones are collected in a LinkedHashSet, so equal actions by their equals() collapse
            // into one and encounter order is kept for the save.
            newActions.add(newAction);
        }

        // Заменить в базе данных
        ActionManager.getInstance().saveActionsInDb(newActions);
    }


    /**
     * Mirrors the action rewrite for clauses. Only the first parameter's key is rewritten, through
     * ClauseHelper.cloneClauseWithNewKeyOfParam1, and the batch is saved with saveClauses.
     */
    private static void changeChannelsNumbersInKeysInScenariosClauses(Controller controller, ArrayList<Channel> channels)
    {
        ArrayList<String> channelsKeys = ChannelsHelper.getChannelsKeys(controller, channels);

        LinkedHashSet<Clause> clauses = ClauseManager.getInstance().getAllClausesOfChannels(channelsKeys);

        LinkedHashSet<Clause> newClauses = new LinkedHashSet<>();

        // Обработать все условия
        for (Clause clause : clauses)
        {
            // Only keyOfParam1 is read for the channel number here; other parameters of the clause
            // keep their keys.
            String keyOfParam1 = clause.getKeyOfParam1();

            int oldChannelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyOfParam1);

            int newChannelNumber = ChannelsHelper.convertModelChannelNumberToUiChannelNumber(oldChannelNumber);

            String newKeyOfParam1 = UniversalKeyHelper_ControllerIdentifier.replaceChannelNumberInKey(keyOfParam1, oldChannelNumber, newChannelNumber);

            // Изменить номер канала в первом параметры условия-листа


            Clause newClause = ClauseHelper.cloneClauseWithNewKeyOfParam1(clause, newKeyOfParam1);

            newClauses.add(newClause);
        }

        // Заменить в базе данных
        ClauseManager.getInstance().saveClauses(newClauses);
    }


    private static void changeChannelsNumbersInKeysInVoiceTags_GateIr1M(Controller controller)
    {
        changeChannelsNumbersInKeysInVoiceTags(controller, getRfIrChannels_GateIr1M(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInVoiceTags_GateRfIr1M(Controller controller)
    {
        changeChannelsNumbersInKeysInVoiceTags(controller, getRfIrChannels_GateRfIr1M(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInVoiceTags_GateRfIrFe(Controller controller)
    {
        changeChannelsNumbersInKeysInVoiceTags(controller, getRfIrChannels_GateRfIrFe(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInVoiceTags_SonoffRfBridge(Controller controller)
    {
        changeChannelsNumbersInKeysInVoiceTags(controller, getRfIrChannels_SonoffRfBridge(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInVoiceTags_DeaDrive1M(Controller controller)
    {
        changeChannelsNumbersInKeysInVoiceTags(controller, getUiChannels_DeaDrive1M(controller.getChannels()));
    }

    /**
     * Unlike the command and scenario steps, the old number comes from Channel.getNumber() itself.
     * This is why the channel objects must not have been renumbered yet.
     */
    private static void changeChannelsNumbersInKeysInVoiceTags(Controller controller, Collection<Channel> channels)
    {
        ControllerIdentifier identifier = controller.getIdentifier();

        // Maps each old voice channel to the bare new number; VoiceData.replaceVoiceChannels does
        // the actual renaming.
        Map<VoiceChannel, Integer> replacingVoiceChannels = new LinkedHashMap<>();                                 // Соответствие <старый голосовой канал, новый номер канала>

        // Обработать все каналы контроллера
        for (Channel curChannel : channels)
        {
            int oldChannelNumber = curChannel.getNumber();

            int newChannelNumber = ChannelsHelper.convertModelChannelNumberToUiChannelNumber(oldChannelNumber);

            // The voice channel is looked up by controller identifier plus the old model number.
            VoiceChannel oldVoiceTagKey = VoiceData.getChannelByNumber(identifier, oldChannelNumber);

            replacingVoiceChannels.put(oldVoiceTagKey, newChannelNumber);
        }

        VoiceData.replaceVoiceChannels(replacingVoiceChannels);
    }


    private static void changeChannelsNumbersInKeysInChannelsOfGroups_GateIr1m(Controller controller)
    {
        changeChannelsNumbersInKeysInChannelsOfGroups(controller, getRfIrChannels_GateIr1M(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInChannelsOfGroups_GateRfIr1m(Controller controller)
    {
        changeChannelsNumbersInKeysInChannelsOfGroups(controller, getRfIrChannels_GateRfIr1M(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInChannelsOfGroups_GateRfIrFe(Controller controller)
    {
        changeChannelsNumbersInKeysInChannelsOfGroups(controller, getRfIrChannels_GateRfIrFe(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInChannelsOfGroups_SonoffRfBridge(Controller controller)
    {
        changeChannelsNumbersInKeysInChannelsOfGroups(controller, getRfIrChannels_SonoffRfBridge(controller.getChannels()));
    }

    private static void changeChannelsNumbersInKeysInChannelsOfGroups_DeaDrive1M(Controller controller)
    {
        changeChannelsNumbersInKeysInChannelsOfGroups(controller, getUiChannels_DeaDrive1M(controller.getChannels()));
    }

    /**
     * Builds old-to-new channel key pairs in two forms for each channel and passes the combined
     * map to ChannelsGroupsManager.replaceChannelsKeys in one call.
     */
    private static void changeChannelsNumbersInKeysInChannelsOfGroups(Controller controller, Collection<Channel> channels)
    {
        Map<String, String> newkeysReplacingOldKeys = new LinkedHashMap<>();

        for (Channel channel : channels)
        {
            int oldChannelNumber = channel.getNumber();

            // The full old key includes the controller and channel modes and is built from the
            // channel's current model number.
            String oldChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

            // The mode is read back from the old key so the new key keeps the same channel mode
            // and differs only in the number.
            byte mode = UniversalKeyHelper_ControllerIdentifier.getChannelModeFromKey(oldChannelKey);

            int newChannelNumber = ChannelsHelper.convertModelChannelNumberToUiChannelNumber(oldChannelNumber);

            // Новый ключ канала контроллера
            String newChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerChannelWithMode(UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller), newChannelNumber, mode);

            // Mode-less forms are mapped as well, so group entries stored in either form get
            // renamed.
            String oldChannelKeyWithoutMode = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelWithoutModesOfControllerAndChannel(controller.getIdentifier(), oldChannelNumber);

            String newChannelKeyWithoutMode = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelWithoutModesOfControllerAndChannel(controller.getIdentifier(), newChannelNumber);


            // Сохранить соответстсвие СТАРЫЕ ключи/НОВЫЕ ключи
            newkeysReplacingOldKeys.put(oldChannelKey, newChannelKey);

            newkeysReplacingOldKeys.put(oldChannelKeyWithoutMode, newChannelKeyWithoutMode);
        }

        ChannelsGroupsManager.getInstance().replaceChannelsKeys(newkeysReplacingOldKeys);
    }


    /** замена номеров каналов РЕЛЬНЫЕ => UI ************************************************************************************/

    private static void changeChannelsNumbers_GateIr1M(Collection<Channel> channels)
    {
        // The range runs from model number 0 up to the last IR channel. The bound is given in UI
        // numbering and converted inside, and no offset is added.
        changeModelChannelsNumbersToUiChannelsNumbers(channels, 0, GateIr1mHelper.CHANNEL_NUMBER_IR_LAST, 0);
    }

    private static void changeChannelsNumbers_GateRfIr1M(Collection<Channel> channels)
    {
        changeModelChannelsNumbersToUiChannelsNumbers(channels, 0, GateRfIr1mHelper.CHANNEL_NUMBER_IR_LAST, 0);
    }

    private static void changeChannelsNumbers_GateRfIrFe(Collection<Channel> channels)
    {
        changeModelChannelsNumbersToUiChannelsNumbers(channels, 0, GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_LAST, 0);
    }

    private static void changeChannelsNumbers_SonoffRfBridge(Collection<Channel> channels)
    {
        changeModelChannelsNumbersToUiChannelsNumbers(channels, 0, SonoffRfBridgeHelper.CHANNEL_NUMBER_RF_LAST, 0);
    }

    /**
     * DeaDrive channels start at 2. The upper bound is shifted by 2 to match, and 2 is subtracted
     * from every converted number. For example, a channel at model number n ends with
     * convertModelChannelNumberToUiChannelNumber(n) - 2.
     */
    private static void changeChannelsNumbers_DeaDrive1M(Collection<Channel> channels)
    {
        // Каналы начиная со 2го, а не с 0го
        changeModelChannelsNumbersToUiChannelsNumbers(channels, 2, DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_LAST + 2, -2);
    }



    /**
     * Renumbers channels in place, from model numbering to UI numbering plus additionalNumber.
     * Only numbers from firstChannelNumber up to the converted lastChannelNumber are visited, and
     * channels outside that range keep their numbers.
     */
    private static void changeModelChannelsNumbersToUiChannelsNumbers(Collection<Channel> channels, int firstChannelNumber, int lastChannelNumber, int additionalNumber)
    {
        // Model номер последнего канала
        int lastChannelInUiNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(lastChannelNumber);

        // ВСЕГДА начиная с последнего
        for (int curChannelNumber = lastChannelInUiNumber; curChannelNumber >= firstChannelNumber ; curChannelNumber--)
        {
            // The lookup is by current number. Walking downward means a channel that has been
            // moved to a higher number is never met again, because the loop has already passed
            // every higher number. For example, with a bound of 3 and a start of 0, the loop
            // visits 3, 2, 1, 0.
            Channel curChannel = ChannelsHelper.getChannelByNumb(channels, curChannelNumber);

             // Missing numbers in the range are simply skipped.
             if (curChannel != null)
             {
                 // Из РЕАЛЬНОГО номера в UI
                 int newUiChannelNumber = ChannelsHelper.convertModelChannelNumberToUiChannelNumber(curChannelNumber) + additionalNumber;

                 // The Channel object is mutated directly, and no key or database record is
                 // touched here.
                 curChannel.setNumber(newUiChannelNumber);
             }

        }
    }

    /** получение каналов RF/IR каналов с sorting по убыванию **************************************************************************/

    private static ArrayList<Channel> getRfIrChannels_GateIr1M(ArrayList<Channel> channels)
    {
        return getRfIrChannels_SmallNumberLast(channels, GateIr1mHelper.CHANNEL_NUMBER_IR_LAST);
    }

    private static ArrayList<Channel> getRfIrChannels_GateRfIr1M(ArrayList<Channel> channels)
    {
        return getRfIrChannels_SmallNumberLast(channels, GateRfIr1mHelper.CHANNEL_NUMBER_IR_LAST);
    }

    private static ArrayList<Channel> getRfIrChannels_GateRfIrFe(ArrayList<Channel> channels)
    {
        return getRfIrChannels_SmallNumberLast(channels, GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_LAST);
    }

    private static ArrayList<Channel> getRfIrChannels_SonoffRfBridge(ArrayList<Channel> channels)
    {
        return getRfIrChannels_SmallNumberLast(channels, SonoffRfBridgeHelper.CHANNEL_NUMBER_RF_LAST);
    }

    /**
     * Returns the channels whose model numbers lie between 0 and the converted bound, highest
     * number first. For example, with a bound of 3 and channels numbered 0, 2 and 3, the result is
     * 3, 2, 0. Gaps are skipped, and channels above the bound are left out.
     */
    private static ArrayList<Channel> getRfIrChannels_SmallNumberLast(ArrayList<Channel> channels, int lastChannelInUiNumber)
    {
        // The bound constants are given in UI numbering, so they are converted to model numbering
        // before the walk.
        int lastChannelInModelNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(lastChannelInUiNumber);

        ArrayList<Channel> curChannels = new ArrayList<>();

        // Начиная с последнего канала
        for (int curChannelNumber = lastChannelInModelNumber; curChannelNumber >= 0; curChannelNumber--)
        {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, curChannelNumber);

            if (channel == null) continue;

            curChannels.add(channel);
        }

        return curChannels;
    }

    // Начиная с 2го, а не с 0го
    private static ArrayList<Channel> getUiChannels_DeaDrive1M(ArrayList<Channel> channels)
    {
        // Collects the DeaDrive channels from model number 2 upward to the converted bound, lowest
        // first. Channels 0 and 1 are never selected, so their keys are never rewritten.
        int lastChannelInModelNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_LAST + 2);

        ArrayList<Channel> curChannels = new ArrayList<>();

        // Начиная с 2го канала
        for (int curChannelNumber = 2; curChannelNumber <= lastChannelInModelNumber; curChannelNumber++)
        {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, curChannelNumber);

            if (channel == null) continue;

            curChannels.add(channel);
        }


        return curChannels;
    }


    /** замена номеров каналов UI => РЕАЛЬНЫЕ ************************************************************************************/

    public static void convertUiChannelsNumbersToModelChannelsNumbers(ControllerType controllerType, Collection<Channel> channels)
    {
        // A null type leaves the collection unchanged.
        if (controllerType == null) return;

        // Types that are not listed are left as they are. GateRf_FE and Gate101 use the GateRfIr1M
        // bounds, from the first RF channel to the last IR channel.
        switch (controllerType)
        {
            case Gate111:
            case GateIr_1M:
                convertUiChannelsNumbersToModelChannelsNumbers_GateIr1M(channels);
                break;

            case Gate101:
            case GateRf_1M:
            case GateRf_FE:
                convertUiChannelsNumbersToModelChannelsNumbers_GateRfIr1M(channels);
                break;

            case SonoffRfBridge:
            case SonoffRfBridgeHttp:
                convertUiChannelsNumbersToModelChannelsNumbers_SonoffRfBridge(channels);
                break;

            case DeaDrive1M:
                convertUiChannelsNumbersToModelChannelsNumbers_DeaDrive1M(channels);
                break;
        }
    }

    private static void convertUiChannelsNumbersToModelChannelsNumbers_GateIr1M(Collection<Channel> channels)
    {
        // Only the IR range is converted for this type, from CHANNEL_NUMBER_IR_FIRST to
        // CHANNEL_NUMBER_IR_LAST.
        changeUiChannelsNumbersToModelChannelsNumbers(channels, GateIr1mHelper.CHANNEL_NUMBER_IR_FIRST, GateIr1mHelper.CHANNEL_NUMBER_IR_LAST, 0);
    }

    private static void convertUiChannelsNumbersToModelChannelsNumbers_GateRfIr1M(Collection<Channel> channels)
    {
        // The range covers both the RF and the IR channels, from CHANNEL_NUMBER_RF_FIRST up to
        // CHANNEL_NUMBER_IR_LAST.
        changeUiChannelsNumbersToModelChannelsNumbers(channels, GateRfIr1mHelper.CHANNEL_NUMBER_RF_FIRST, GateRfIr1mHelper.CHANNEL_NUMBER_IR_LAST, 0);
    }

    private static void convertUiChannelsNumbersToModelChannelsNumbers_GateRfIrFe(Collection<Channel> channels)
    {
        changeUiChannelsNumbersToModelChannelsNumbers(channels, GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_FIRST, GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_LAST, 0);
    }

    private static void convertUiChannelsNumbersToModelChannelsNumbers_SonoffRfBridge(Collection<Channel> channels)
    {
        changeUiChannelsNumbersToModelChannelsNumbers(channels, SonoffRfBridgeHelper.CHANNEL_NUMBER_RF_FIRST, SonoffRfBridgeHelper.CHANNEL_NUMBER_RF_LAST, 0);
    }

    private static void convertUiChannelsNumbersToModelChannelsNumbers_DeaDrive1M(Collection<Channel> channels)
    {
        // Adds 2 to each converted number where the model-to-UI path subtracts 2. The range starts
        // at CH_NUMB_IN_UI_ATTENTION.
        changeUiChannelsNumbersToModelChannelsNumbers(channels, DeaDrive1mHelper.CH_NUMB_IN_UI_ATTENTION, DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_LAST, 2);
    }

    /**
     * Converts the channels numbered firstUiChannelNumber..lastUiChannelNumber to model numbers
     * plus addAmountInterval, then rebuilds the same collection. The collection must be mutable,
     * because it is removed from, cleared and refilled in place.
     */
    private static void changeUiChannelsNumbersToModelChannelsNumbers(Collection<Channel> channels, int firstUiChannelNumber, int lastUiChannelNumber, int addAmountInterval)
    {
        // Забранные каналы из channels
        final ArrayList<Channel> getChannels = new ArrayList<>();

        // Обрабатим rf и ir каналы
        for (int curUiChNumber = firstUiChannelNumber; curUiChNumber <= lastUiChannelNumber; curUiChNumber++)
        {
            // The lookup runs on the collection as it shrinks, so a channel that has already been
            // converted cannot be found again at its new number in a later iteration.
            Channel curChannel = ChannelsHelper.getChannelByNumb(channels, curUiChNumber);

            if (curChannel == null)
            {
                // A missing UI number is logged and skipped; the rest of the range is still
                // processed.
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "changeUiChannelsNumbersToModelChannelsNumbers() CONTINUE, curChannel == NULL, curChannelNumber = " + curUiChNumber);
                continue;
            }

            // Renumbering happens before the channel is moved to getChannels. Removing it from
            // channels right after keeps the later lookups in this loop from matching the new
            // number.
            curChannel.setNumber(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(curUiChNumber) + addAmountInterval);

            // Забранные каналы из channels
            getChannels.add(curChannel);

            // убрать из исходного набора каналов
            channels.remove(curChannel);
        }

        // This list holds the untouched channels that survive the collision check.
        final ArrayList<Channel> newChannels = new ArrayList<>();

        Channel curChannel;

        // Оставить только каналы, номера которых не заняты каналами из getChannels
        for (Channel channel : channels)
        {
            // An untouched channel is dropped if a converted channel now holds its number. For
            // example, if a converted channel became 5 and an untouched channel was already 5, the
            // untouched one is discarded.
            curChannel = ChannelsHelper.getChannelByNumb(getChannels, channel.getNumber());

            if (curChannel == null) newChannels.add(channel);
        }

        // The same collection object is refilled so the caller's reference sees the result. For a
        // list, the surviving untouched channels come first, followed by the converted ones in
        // ascending UI order.
        channels.clear();

        // Добавить в исходный список каналов те, которые не взяли в getChannels - потому чтобы в исходной ссылке был их набор
        channels.addAll(newChannels);

        // Добавить каналы из списка взятых каналов
        channels.addAll(getChannels);
    }

}
