/*
 * Turns a recognised voice phrase into device control commands by matching its words against the
 * voice tags that VoiceData holds for systems, control groups, controllers, channels, params and
 * commands. The public entry points pass the phrase to createVoiceControlCommandByFullVoiceData,
 * which splits it into groups of tags, one group per spoken entity. Each group goes first to a
 * full-kit matcher, which walks from system tag down to command tag, and then to a matcher that
 * tries tags VoiceData reports as unique on their own. The static flag mSystemTagPresent is
 * written during full-kit matching and read by every builder of VoiceCommandData. A failure is a
 * VoiceControlCommand with null data and a fail code, which getFailDescription turns into a
 * message string.
 */
package com.mivolin.core_1msmartphone.model.voice;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.app_commands.VoiceAppCommandsHelper;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * All members are static, and mSystemTagPresent is the only state kept between calls; every other
 * result is passed along through arguments and return values.
 */
public class VoiceAssistant {
    /**
     * Written by getVoiceControlCommandsForOneSystem, true when the text named a system tag; every
     * VoiceCommandData built afterwards adds one to its last constructor argument when it is set.
     * Because it is static, it outlives the call that set it: the unique-tag builders never write
     * it, so they read the value left by the full-kit attempt that createVoiceCommandByTags always
     * makes first for the same tags.
     */
    private static boolean mSystemTagPresent;

    /**
     * Fail codes carried by VoiceControlCommand. Successful commands also carry
     * FAIL_CODE_UNDEFINED, so success is told apart by non-null data, not by this code.
     * getFailDescription maps the two other codes to their own messages and everything else to the
     * common one.
     */
    private static final int FAIL_CODE_UNDEFINED = 0;
    private static final int FAIL_CODE_VARIANT_ABSENT = 1;
    private static final int FAIL_CODE_SEVERAL_VARIANTS = 2;

    /**
     * Prefix put before every line this class writes through MivoLinLogWriter, so its entries can
     * be found in the shared log.
     */
    private static final String TAG_LOG = "cVoiceAssistant ";
    private static final String TAG = "1m_cVoiceAssistant";

    /**
     * Pseudo system key compared with the systemKey argument. With it,
     * createVoiceCommandByIndividualTags tries every real system in turn, and the master search
     * checks the controllers registered under this key, not all controllers, before it falls back
     * to the lone controller.
     */
    private static final String SYSTEM_KEY_ALL_SYSTEMS = "system_key_all_systems";

    /**
     * Parses the phrase once for each real system and accepts a result only when exactly one
     * command, over all systems, reaches the highest entity count. The method holds the class
     * lock, so callers that come through it run one at a time.
     */
    public synchronized static List<VoiceControlCommand> getVoiceControlCommandByFullVoiceData_AllSystems(String fullVoiceData)
    {
        int systemsCount = ControllersSystemsManager.getInstance().getAllSystems().size();
        int controllersCount = ControllersManager.getInstance().getAllControllers().size();

        // With no systems or no controllers nothing can match, so one FAIL_CODE_VARIANT_ABSENT
        // entry is returned without any parsing.
        if((systemsCount == 0) || (controllersCount == 0))
            return createFailedCommandOnly(FAIL_CODE_VARIANT_ABSENT);

        Collection<String> systemsKeys = ControllersSystemsManager.getInstance().getAllSystemsKeys();
        Map<String, List<VoiceControlCommand>> controlCommandsBySystemsKeys = new HashMap<>();

        // Each system is parsed on its own; keying the results by system key lets the winning list
        // be fetched again once the winner is known.
        for(String systemKey : systemsKeys)
        {
            List<VoiceControlCommand> voiceControlCommands = createVoiceControlCommandByFullVoiceData(systemKey, fullVoiceData);
            controlCommandsBySystemsKeys.put(systemKey, voiceControlCommands);
        }


        // Starts below any real count, so the first valid command sets the maximum. If no system
        // yields a valid command it stays Integer.MIN_VALUE, no command equals it in the next
        // pass, and the counter stays 0.
        int entitiesMaxCount = Integer.MIN_VALUE;

        for(String systemKey : controlCommandsBySystemsKeys.keySet())
        {
            List<VoiceControlCommand> voiceControlCommands = controlCommandsBySystemsKeys.get(systemKey);

            // createVoiceControlCommandByFullVoiceData does not return an empty list, so this
            // check only guards the map lookup.
            if((voiceControlCommands == null) || (voiceControlCommands.size() == 0))
                continue;

            // A list of one failed command is how a system reports that it found no match, so it
            // takes no part in the maximum.
            if( (voiceControlCommands.size() == 1) && isControlCommandFailed(voiceControlCommands.get(0)) )
                continue;

            for(VoiceControlCommand command : voiceControlCommands)
            {
                // The count comes from VoiceCommandData; builders that matched more levels of the
                // phrase (system, master, command) pass a larger last constructor argument.
                int entitiesCount = command.getCommandData().getEntitiesCountFromVoiceData();
                if(entitiesMaxCount < entitiesCount)
                    entitiesMaxCount = entitiesCount;
            }
        }


        // The counter rises once for every command that reaches entitiesMaxCount, not once per
        // system, and the last system holding such a command is remembered as the candidate.
        int systemsCountWithEntitiesMaxCount = 0;
        String systemKeyWhichHasComandWithMaxEntities = "";

        for(String systemKey : controlCommandsBySystemsKeys.keySet())
        {
            List<VoiceControlCommand> voiceControlCommands = controlCommandsBySystemsKeys.get(systemKey);

            if((voiceControlCommands == null) || (voiceControlCommands.size() == 0))
                continue;

            // The same two skips as in the first pass keep both passes over the same lists, so the
            // maximum found above is reached at least once whenever any command is valid.
            if( (voiceControlCommands.size() == 1) && isControlCommandFailed(voiceControlCommands.get(0)) )
                continue;

            for(VoiceControlCommand command : voiceControlCommands)
            {
                if(entitiesMaxCount == command.getCommandData().getEntitiesCountFromVoiceData())
                {
                    systemsCountWithEntitiesMaxCount++;
                    systemKeyWhichHasComandWithMaxEntities = systemKey;
                }
            }
        }

        // The log line records the counter, the maximum and the raw phrase, which is the data
        // needed to see why a phrase was rejected as absent or ambiguous.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceControlCommandByFullVoiceData_AllSystems() systemsCountWithEntitiesMaxCount = " + systemsCountWithEntitiesMaxCount + ", entitiesMaxCount = " + entitiesMaxCount + ", voiceData = " + fullVoiceData);

        // Example: system A yields one command with count 3 and system B one with count 2. The
        // maximum is 3, the counter is 1, and A's one-element list is returned. If A had yielded
        // two commands, one of them at count 3, the counter is still 1 but the list size is 2, so
        // FAIL_CODE_SEVERAL_VARIANTS results. Two commands at count 3 give that code too, and a
        // counter of 0 gives FAIL_CODE_VARIANT_ABSENT.
        if(systemsCountWithEntitiesMaxCount == 1)
            return (controlCommandsBySystemsKeys.get(systemKeyWhichHasComandWithMaxEntities).size() == 1) ? controlCommandsBySystemsKeys.get(systemKeyWhichHasComandWithMaxEntities) : createFailedCommandOnly(FAIL_CODE_SEVERAL_VARIANTS);
        else
            return createFailedCommandOnly( (systemsCountWithEntitiesMaxCount != 0) ? FAIL_CODE_SEVERAL_VARIANTS : FAIL_CODE_VARIANT_ABSENT);
    }

    /**
     * Single-system entry: the same empty-setup guard as the all-systems method, then a direct
     * parse for systemKey. The result is either a non-empty list of valid commands or a
     * one-element list holding a failed command; it is never empty.
     */
    public static List<VoiceControlCommand> getVoiceControlCommandByFullVoiceData(String systemKey, String fullVoiceData)
    {
        int systemsCount = ControllersSystemsManager.getInstance().getAllSystems().size();
        int controllersCount = ControllersManager.getInstance().getAllControllers().size();

        if((systemsCount == 0) || (controllersCount == 0))
            return createFailedCommandOnly(FAIL_CODE_VARIANT_ABSENT);

        return createVoiceControlCommandByFullVoiceData(systemKey, fullVoiceData);
    }

    /**
     * Callers detect this failure with isControlCommandFailed on element 0, so the list always has
     * exactly one entry.
     */
    private static List<VoiceControlCommand> createFailedCommandOnly(int failCode)
    {
        List<VoiceControlCommand> failedCommand = new ArrayList<>();
        failedCommand.add(failedControlCommand(failCode));

        return failedCommand;
    }

    /**
     * Walks the phrase from left to right, each time taking the longest known tag at the front and
     * adding it to voiceControlCommandsForOneEntity, the set describing the entity being spoken
     * about. After each new tag a command is tried from the set. A repeated tag closes the current
     * entity and starts a new one. Failed attempts never enter the result list.
     */
    private static List<VoiceControlCommand> createVoiceControlCommandByFullVoiceData(String systemKey, String fullVoiceData)
    {
        List<VoiceControlCommand> voiceControlCommands = new ArrayList<>();
        // Insertion order matters: createVoiceCommandBySomeOfTags drops the oldest tag first when
        // a combination fails, so later tags survive longer.
        LinkedHashSet<String> voiceControlCommandsForOneEntity = new LinkedHashSet<>();

        // The union of every tag value VoiceData knows; it is used only to find where a tag starts
        // in the remaining text, not to build commands.
        Set<String> allVoiceTagsValues = VoiceData.getValuesOfAllVoiceTags();

        // Normalising the spacing at both ends lets the word splitting and substring cuts below
        // work on a predictable string on every pass.
        fullVoiceData = StringHelper.setOnlyOneSpaceAtStartAndFinish(fullVoiceData);

        String voiceData = fullVoiceData;

        // Records whether the previous build attempt succeeded; only then may the next success
        // replace the last stored command.
        boolean lastCommandIsValid = false;

        while(true) {

            // Example: with "kitchen light" and "kitchen" both known and the text " kitchen light
            // on ", all three words are tried first, then "kitchen light", which matches and wins
            // over the one-word tag.
            String nextVoiceTag = getNextVoiceTagFromVoiceData(voiceData, allVoiceTagsValues);

            // No tag at the front means the first word matches nothing and is dropped; otherwise
            // the text up to and including the tag's first occurrence is cut. The loop depends on
            // this cut shrinking the text, since its only exit is the empty-text test below.
            voiceData = (nextVoiceTag.equals("") ? StringHelper.removeFirstWord(voiceData) : StringHelper.removeFirstOccurrenceOfSubstringAndAllBeforeIt(voiceData, nextVoiceTag));
            voiceData = StringHelper.setOnlyOneSpaceAtStartAndFinish(voiceData);

            if (!nextVoiceTag.equals("")) {

                // The number is read from the text left after the tag, so " dimmer 40 " with tag
                // "dimmer" gives 40. With no number, or one that does not fit an int, the value is
                // VoiceCommandData.VALUE_UNDEFINED.
                int intValueFromVoiceData = getIntValueFromVoiceData(voiceData);

                // A tag already in the set means the speaker has moved on to another entity: the
                // set without the new tag is built one last time, and the new tag starts a fresh
                // set.
                boolean isTagAlreadyPresented = voiceControlCommandsForOneEntity.contains(nextVoiceTag);

                if (isTagAlreadyPresented) {
                    // The value passed here is the one read after the repeated tag, not the one
                    // read after the tags already in the set.
                    VoiceControlCommand command = createVoiceCommandBySomeOfTags(systemKey, voiceControlCommandsForOneEntity, intValueFromVoiceData);

                    if (!isControlCommandFailed(command)) {
                        voiceControlCommands.add(command);
                        lastCommandIsValid = true;
                    } else {
                        lastCommandIsValid = false;
                    }

                    // The new tag is kept as the first member of the next entity, so it is not
                    // lost when the old entity is closed.
                    voiceControlCommandsForOneEntity.clear();
                    voiceControlCommandsForOneEntity.add(nextVoiceTag);
                }
                else
                {
                    voiceControlCommandsForOneEntity.add(nextVoiceTag);
                    // Built from the whole set, including every tag since the entity started, so
                    // each added word can turn an earlier partial match into a more specific one.
                    VoiceControlCommand command = createVoiceCommandBySomeOfTags(systemKey, voiceControlCommandsForOneEntity, intValueFromVoiceData);

                    if(!isControlCommandFailed(command))
                    {
                        VoiceControlCommand lastControlCommand = (voiceControlCommands.size() == 0) ? null : voiceControlCommands.get(voiceControlCommands.size() - 1);

                        // When the last stored command came from the previous attempt and targets
                        // the same controller identifier and channel number, the new one, built
                        // from more tags, replaces it. So a channel tag followed by a command tag
                        // for that channel leaves one command, not two.
                        if( (lastCommandIsValid) && (lastControlCommand != null) && lastControlCommand.getCommandData().getControllerIdentifier().equals(command.getCommandData().getControllerIdentifier()) && (lastControlCommand.getCommandData().getChannelNumber() == command.getCommandData().getChannelNumber()) )
                            voiceControlCommands.remove(voiceControlCommands.size() - 1);

                        voiceControlCommands.add(command);

                        // A command made only because a channel has a single command keeps the set
                        // open, so the next tags can refine it and replace it through the check
                        // above; any other success closes the entity.
                        if(command.getCommandData().isByDataForSingleCommand() == false)
                            voiceControlCommandsForOneEntity.clear();

                        lastCommandIsValid = true;
                    }
                    else
                    {
                        lastCommandIsValid = false;
                    }
                }
            }

            // The test uses the trimmed text, because the normalising step keeps a space at each
            // end even when no word is left.
            if(voiceData.trim().equals(""))
                break;
        }

        // An empty result after filtering becomes one FAIL_CODE_VARIANT_ABSENT entry, which keeps
        // the rule that callers never receive an empty list.
        voiceControlCommands = removeFailedCommands(voiceControlCommands);
        return ((voiceControlCommands.size() > 0) ? voiceControlCommands : createFailedCommandOnly(FAIL_CODE_VARIANT_ABSENT));
    }

    /**
     * Copies the commands that pass isControlCommandFailed into a new list in their original
     * order; the input list is not changed.
     */
    private static List<VoiceControlCommand> removeFailedCommands(List<VoiceControlCommand> voiceControlCommands)
    {
        List<VoiceControlCommand> resultVoiceControlCommands = new ArrayList<>();

        for(VoiceControlCommand command : voiceControlCommands)
        {
            if(!isControlCommandFailed(command))
                resultVoiceControlCommands.add(command);
        }

        return resultVoiceControlCommands;
    }

    /**
     * Returns the longest run of leading words that is exactly a known tag value, trying all the
     * words first and one word last. For four words it tests the first 4, then 3, then 2, then 1;
     * an empty string means not even the first word alone is a tag.
     */
    private static String getNextVoiceTagFromVoiceData(String voiceData, Set<String> allVoiceTagsValues)
    {
        String resultTag = "";

        String[] wordsOfVoiceData = StringHelper.getWords(voiceData);

        int tryToGetTagByCountOfWordAsFirstVoiceTagValue = wordsOfVoiceData.length;

        while(tryToGetTagByCountOfWordAsFirstVoiceTagValue > 0) {

            // Trimming makes the candidate comparable with the stored tag values, which have no
            // surrounding spaces.
            String tryToGetVoiceTag = StringHelper.getFirstWordsFromWordsArrayAsString(wordsOfVoiceData, tryToGetTagByCountOfWordAsFirstVoiceTagValue).trim();

            if (allVoiceTagsValues.contains(tryToGetVoiceTag)) {
                resultTag = tryToGetVoiceTag;
                break;
            }

            tryToGetTagByCountOfWordAsFirstVoiceTagValue--;
        }

        return resultTag;
    }

    /**
     * Works on a copy, so the caller's set is untouched, and drops the oldest tag after each
     * failure. Example: {A, B, C} tries A B C, then B C, then C, and the first success is
     * returned. With an empty set the loop never runs and null comes back; if every try fails, the
     * last failed result is returned.
     */
    private static VoiceControlCommand createVoiceCommandBySomeOfTags(String systemKey, LinkedHashSet<String> tags, int value)
    {
        VoiceControlCommand command = null;
        LinkedHashSet<String> tagsClone = new LinkedHashSet<>(tags);

        // A null command counts as failed, which is what lets the loop start from null without a
        // separate first attempt.
        while( (isControlCommandFailed(command)) && (tagsClone.size() > 0) )
        {
            command = createVoiceCommandByTags(systemKey, tagsClone, value);

            if( isControlCommandFailed(command) )
                tagsClone.remove( CollectionHelper.getFirstElement(tagsClone) );
        }

        return command;
    }

    /**
     * The full-kit matcher runs first and also sets mSystemTagPresent; only when it fails is the
     * unique-tag matcher tried, and that one reads the flag just written for the same tags.
     */
    private static VoiceControlCommand createVoiceCommandByTags(String systemKey, Set<String> tags, int value)
    {
        VoiceControlCommand command = createVoiceCommandByTagsOfFullEntitiesKit(systemKey, tags, value);

        if( isControlCommandFailed(command) )
        {
            command = createVoiceCommandByIndividualTags(systemKey, tags, value);
        }

        return command;
    }

    /**
     * Matches the joined tags against tags that identify a command, channel, param, controller or
     * control group by themselves. The value is appended as text so the value readers further down
     * can find it in the string again.
     */
    private static VoiceControlCommand createVoiceCommandByIndividualTags(String systemKey, Set<String> tags, int value)
    {
        String voiceData = StringHelper.createStringByWords(tags) + " " + String.valueOf(value);

        VoiceCommandData commandData;

        // With the pseudo key, systems are tried in the order getAllSystemsKeys gives, and the
        // first that yields data wins; the returned command carries that real system key, not the
        // pseudo key.
        if(systemKey.equals(SYSTEM_KEY_ALL_SYSTEMS))
        {
            Collection<String> systemsKeys = ControllersSystemsManager.getInstance().getAllSystemsKeys();

            for(String key : systemsKeys)
            {
                commandData = getCommandDataByUniqueTags(key, voiceData);

                if(commandData != null)
                    return createVoiceControlCommandForIndividualVoiceTag(key, commandData);
            }
        }
        else
        {
            commandData = getCommandDataByUniqueTags(systemKey, voiceData);

            if(commandData != null)
                return createVoiceControlCommandForIndividualVoiceTag(systemKey, commandData);
        }

        // Null here is treated as a failed command by isControlCommandFailed, so
        // createVoiceCommandBySomeOfTags goes on dropping tags.
        return null;
    }

    /**
     * Matches the tags as a complete chain from an optional system tag through a master (control
     * group, controller, channel or param) to a command tag, and accepts the result only when
     * exactly one command comes out.
     */
    private static VoiceControlCommand createVoiceCommandByTagsOfFullEntitiesKit(String systemKey, Set<String> tags, int value)
    {
        String voiceData = StringHelper.createStringByWords(tags) + " " + String.valueOf(value);

        // No systems means no system tags to look up; null is returned and counts as a failed
        // command.
        if(ControllersSystemsManager.getInstance().getAllSystems().size() == 0)
            return null;

        // The best-matching system tag is found across all systems, but only the tag belonging to
        // systemKey is kept. If the phrase named another system or none, an empty tag is stored,
        // so no system words are cut later and mSystemTagPresent becomes false.
        Map<String, String> systemsKeysAndItsTagsFromVoiceData = getSystemsKeysAndItsTagsFromVoiceData(voiceData);
        String systemTagInVoiceData = systemsKeysAndItsTagsFromVoiceData.get(systemKey);
        systemsKeysAndItsTagsFromVoiceData.clear();
        systemsKeysAndItsTagsFromVoiceData.put(systemKey, (systemTagInVoiceData == null) ? "" : systemTagInVoiceData);

        // The second argument is systemKey, which getVoiceControlCommandsForOneSystem uses as the
        // key only when the map is empty; here the map always holds the one entry put above. The
        // command set is then reduced to one command or a fail code.
        VoiceControlCommand voiceControlCommand = getResultVoiceControlCommandFromCommands(getVoiceControlCommandsForOneSystem(systemsKeysAndItsTagsFromVoiceData, systemKey,
                voiceData));

        return voiceControlCommand;
    }

    /**
     * Returns at most one entry: the system owning the longest tag, counted in words, that occurs
     * in the text.
     */
    private static Map<String, String> getSystemsKeysAndItsTagsFromVoiceData(String voiceData)
    {
        Map<String, Set<String>> allSystemsVoiceTags = getSystemsVoiceTags( ControllersSystemsManager.getInstance().getAllSystemsKeys() );
        return getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(allSystemsVoiceTags, voiceData);
    }

    private static Map<String, Set<String>> getSystemsVoiceTags(Collection<String> allSystemsGUIDs)
    {
        return VoiceData.getSystemsVoiceTagsBySystemsKeys(allSystemsGUIDs);
    }

    /**
     * The single map entry supplies both the system key and the spoken system tag. The tag is cut
     * from the text used for master matching, while the uncut text is passed along as well.
     */
    private static LinkedHashSet<VoiceControlCommand> getVoiceControlCommandsForOneSystem(Map<String, String> controllersSystemsKeysAndItsTagInVoiceData, String fullVoiceData, String voiceData)
    {
        String key = (controllersSystemsKeysAndItsTagInVoiceData.keySet().size() == 0) ? fullVoiceData : controllersSystemsKeysAndItsTagInVoiceData.keySet().iterator().next();
        String nameOfSystem_EntityInVoiceData = (controllersSystemsKeysAndItsTagInVoiceData.get(key) == null) ? "" : controllersSystemsKeysAndItsTagInVoiceData.get(key);
        // This is the only place the shared flag is written; every VoiceCommandData built until
        // the next call here reads it.
        mSystemTagPresent = !nameOfSystem_EntityInVoiceData.equals("");

        String voiceDataWithoutSystemTag = nameOfSystem_EntityInVoiceData.equals("") ? voiceData : removeTagFromVoiceData(voiceData, nameOfSystem_EntityInVoiceData);
        // Systems for which VoiceData reports only one master per command go to
        // getVoiceControlCommandByCommandOnly, which returns an empty set, so they end as
        // FAIL_CODE_VARIANT_ABSENT in getResultVoiceControlCommandFromCommands. All other systems
        // go through master matching.
        LinkedHashSet<VoiceControlCommand> currentSystemControlCommands = VoiceData.isExistOnlyOneMasterOfCommand(key) ? getVoiceControlCommandByCommandOnly(key, voiceDataWithoutSystemTag, voiceData) : getVoiceControlCommandByCommandAndItMasterVoiceData(key, voiceDataWithoutSystemTag, voiceData);

        return currentSystemControlCommands;
    }

    /**
     * Non-null data together with FAIL_CODE_UNDEFINED is what makes the command count as
     * successful.
     */
    private static VoiceControlCommand createVoiceControlCommandForIndividualVoiceTag(String key, VoiceCommandData commandData)
    {
        return new VoiceControlCommand(key, commandData, FAIL_CODE_UNDEFINED);
    }

    /**
     * Tries unique tags in a fixed order: command and app-command tags, then channels, params,
     * controllers and control groups, returning the first stage that yields data. After each stage
     * that stage's tags are removed from the text, so a later stage cannot match words already
     * claimed by an earlier kind of tag.
     */
    private static VoiceCommandData getCommandDataByUniqueTags(String systemKey, String voiceData)
    {
        VoiceCommandData commandData = null;

        LinkedHashSet<VoiceTag> allVoiceTagsOfCommandsSystem = VoiceData.getUniqueVoiceTagsOfCommandsOfEntitiesOfSystemAndOfCommandsOfApp(systemKey);
        // Only tags actually present in the text go on, in the order they were found there, with
        // longer tags taking their words first.
        LinkedHashSet<VoiceTag> allVoiceTagsFiltered = getAllVoiceTagsFromVoiceDataSortedByWordsCount(allVoiceTagsOfCommandsSystem, voiceData);

        if( (allVoiceTagsFiltered.size() > 0) || (allVoiceTagsFiltered.size() > 0)) {
            commandData = createVoiceCommandDataByTagOfUniqueCommandsAndCommandsOfApp(systemKey, allVoiceTagsFiltered, voiceData);
        }

        if(commandData != null)
            return commandData;

        // The text handed on has the found command tags removed, even though none of them produced
        // data.
        String voiceDataAfter_Commands = VoiceData.removeTagsValuesFromString(allVoiceTagsFiltered, voiceData);

        // 4 - channels
        LinkedHashSet<VoiceTag> allVoiceTagsFiltered1 = VoiceData.getUniqueVoiceTagsOfEntitiesOfSystem(systemKey, VoiceData.MASTER_TYPE_CHANNEL);
        // Channel tags are tested against the text after command tags were cut, so a command
        // phrase cannot be mistaken for a channel name.
        if(allVoiceTagsFiltered1.size() > 0)
            commandData = createVoiceCommandDataByUniqueTagOfChannels(allVoiceTagsFiltered1, voiceDataAfter_Commands);

        if(commandData != null)
            return commandData;

        // The whole set of unique channel tags is removed, not just the ones found; tags that are
        // absent leave the text unchanged.
        String voiceDataAfter_Channels = VoiceData.removeTagsValuesFromString(allVoiceTagsFiltered1, voiceDataAfter_Commands);

        // 5 - params
        allVoiceTagsFiltered1 = VoiceData.getUniqueVoiceTagsOfEntitiesOfSystem(systemKey, VoiceData.MASTER_TYPE_PARAM);
        if(allVoiceTagsFiltered1.size() > 0)
            commandData = createVoiceCommandDataByUniqueTagOfParams(allVoiceTagsFiltered1, voiceDataAfter_Channels);

        if(commandData != null)
            return commandData;

        String voiceDataAfter_Params = VoiceData.removeTagsValuesFromString(allVoiceTagsFiltered1, voiceDataAfter_Channels);

        // 2 - controllers
        allVoiceTagsFiltered1 = VoiceData.getUniqueVoiceTagsOfEntitiesOfSystem(systemKey, VoiceData.MASTER_TYPE_CONTROLLER);
        if(allVoiceTagsFiltered1.size() > 0)
            commandData = createVoiceCommandDataByUniqueTagOfControllers(allVoiceTagsFiltered1, voiceDataAfter_Params);

        if(commandData != null)
            return commandData;

        String voiceDataAfter_Controllers = VoiceData.removeTagsValuesFromString(allVoiceTagsFiltered1, voiceDataAfter_Params);

        // 3 - control groups
        allVoiceTagsFiltered1 = VoiceData.getUniqueVoiceTagsOfEntitiesOfSystem(systemKey, VoiceData.MASTER_TYPE_CONTROL_GROUP);
        // Control groups come last, so they are reached only when every earlier kind of unique tag
        // failed; a null here ends the search with null.
        if(allVoiceTagsFiltered1.size() > 0)
            commandData = createVoiceCommandDataByUniqueTagOfControlGroups(allVoiceTagsFiltered1, voiceDataAfter_Controllers);

        return commandData;
    }

    /**
     * Collects each tag object whose value occurs as whole words in the text, cutting each found
     * tag out before searching again, so a shorter tag lying inside a longer one already found is
     * not counted. Example: with "hall light" and "light" known and the text " hall light ", "hall
     * light" is taken and cut, nothing is left, and the result is {hall light}. The result keeps
     * the order in which tags were found.
     */
    private static LinkedHashSet<VoiceTag> getAllVoiceTagsFromVoiceDataSortedByWordsCount(Collection<VoiceTag> allVoiceTagsOfCommandsSystem, String voiceData)
    {
        LinkedHashSet<VoiceTag> allVoiceTagsFiltered = new LinkedHashSet<>();

        // Sorting many words first makes a longer tag claim its words before a shorter tag made of
        // some of the same words.
        LinkedHashSet<VoiceTag> allVoiceTagsOfCommandsSystem_Sorted = VoiceData.sortTagsByWordsCount_ManyWordsFirst(allVoiceTagsOfCommandsSystem);

        // Padding with spaces lets a tag at the very start or end of the text match the
        // space-wrapped tag values below.
        String voiceDataWhichWillBeCut = " " + voiceData + " ";

        LinkedHashSet<String> allVoiceTags_Sorted_WithSpacesAtStartAndFinish = StringHelper.addSubstringAtStartAndAtEnd(" ", VoiceData.getVoiceTagsValues(allVoiceTagsOfCommandsSystem_Sorted));
        String voiceTag;
        VoiceTag voiceTagObject;

        while(true)
        {
            voiceTag = StringHelper.getSubstringFromCollectionWhichIsFirstInStr(voiceDataWhichWillBeCut, allVoiceTags_Sorted_WithSpacesAtStartAndFinish).trim();
            // A value with no tag object in the sorted set adds nothing, but the text is still cut
            // below, so the loop still moves on.
            voiceTagObject = VoiceData.getTagByValue(voiceTag, allVoiceTagsOfCommandsSystem_Sorted);

            if(voiceTagObject != null)
                allVoiceTagsFiltered.add(voiceTagObject);

            // The text is padded again after each cut, so a tag at the very start or end of the
            // remaining text still has spaces around it. The tag text is quoted, so replaceFirst
            // matches it literally.
            voiceDataWhichWillBeCut = " " + voiceDataWhichWillBeCut.replaceFirst(Pattern.quote(" " + voiceTag + " "), " ") + " ";

            // The exit test comes after the cut, so the final pass, which finds no tag, only trims
            // the text and then stops the loop.
            if(voiceTag.equals(""))
                break;
        }

        return allVoiceTagsFiltered;
    }

    /**
     * Tries each present channel tag in the order found and returns the first that yields command
     * data. The whole text is passed on each time, so a later tag's builder can still see the
     * words of an earlier one.
     */
    private static VoiceCommandData createVoiceCommandDataByUniqueTagOfChannels(Collection<VoiceTag> tagsByUniqueChannels, String voiceData)
    {
        LinkedHashSet<VoiceTag> allVoiceTagsFiltered = getAllVoiceTagsFromVoiceDataSortedByWordsCount(tagsByUniqueChannels, voiceData);

        for(VoiceTag tagByUniqueChannel : allVoiceTagsFiltered)
        {
            VoiceCommandData commandData = createVoiceCommandDataByUniqueTagOfChannel(tagByUniqueChannel, voiceData);

            if(commandData != null)
                return commandData;
        }

        return null;
    }

    /**
     * Same search as for channels, applied to param tags; the first param tag that leads to a
     * command tag of that param wins.
     */
    private static VoiceCommandData createVoiceCommandDataByUniqueTagOfParams(Collection<VoiceTag> uniqueTagsByParams, String voiceData)
    {
        LinkedHashSet<VoiceTag> allVoiceTagsFiltered = getAllVoiceTagsFromVoiceDataSortedByWordsCount(uniqueTagsByParams, voiceData);

        for(VoiceTag uniqueTagParam : allVoiceTagsFiltered)
        {
            VoiceCommandData commandData = createVoiceCommandDataByUniqueTagOfParam(uniqueTagParam, voiceData);

            if(commandData != null)
                return commandData;
        }

        return null;
    }

    /**
     * Same search applied to controller tags; only commands defined at controller level are
     * considered for each controller.
     */
    private static VoiceCommandData createVoiceCommandDataByUniqueTagOfControllers(Collection<VoiceTag> uniqueTagsByController, String voiceData)
    {
        LinkedHashSet<VoiceTag> allVoiceTagsFiltered = getAllVoiceTagsFromVoiceDataSortedByWordsCount(uniqueTagsByController, voiceData);

        for(VoiceTag uniqueTagController : allVoiceTagsFiltered)
        {
            VoiceCommandData commandData = createVoiceCommandDataByUniqueTagOfController(uniqueTagController, voiceData);

            if(commandData != null)
                return commandData;
        }

        return null;
    }

    /**
     * Same search applied to control-group tags; the single-tag overload below does the work for
     * each tag.
     */
    private static VoiceCommandData createVoiceCommandDataByUniqueTagOfControlGroups(Collection<VoiceTag> uniqueTagsByControlGroups, String voiceData)
    {
        LinkedHashSet<VoiceTag> allVoiceTagsFiltered = getAllVoiceTagsFromVoiceDataSortedByWordsCount(uniqueTagsByControlGroups, voiceData);

        for(VoiceTag uniqueTagControlGroup : allVoiceTagsFiltered)
        {
            VoiceCommandData commandData = createVoiceCommandDataByUniqueTagOfControlGroups(uniqueTagControlGroup, voiceData);

            if(commandData != null)
                return commandData;
        }

        return null;
    }

    /**
     * Returns data for the first tag whose command record exists; tags whose command cannot be
     * found are skipped.
     */
    private static VoiceCommandData createVoiceCommandDataByTagOfCommandsOfApp(Collection<VoiceTag> uniqueTagsByCommandsOfApp)
    {
        for(VoiceTag tagByCommandOfApp : uniqueTagsByCommandsOfApp)
        {
            VoiceCommandData commandData = createVoiceCommandDataByTagOfCommandOfApp(tagByCommandOfApp);

            if(commandData != null)
                return commandData;
        }

        return null;
    }

    /**
     * For each present command tag in the order found, an app command becomes data with no device,
     * and any other command is resolved through its master. A command id that VoiceData cannot
     * resolve ends the search with null at once, without trying the later tags.
     */
    private static VoiceCommandData createVoiceCommandDataByTagOfUniqueCommandsAndCommandsOfApp(String systemKey, Collection<VoiceTag> uniqueVoiceTagsByCommands, String voiceData)
    {
        for(VoiceTag tagByCommandOfApp : uniqueVoiceTagsByCommands)
        {
            VoiceCommand voiceCommand = VoiceData.getCommandById(tagByCommandOfApp.getMasterID());

            if(voiceCommand == null)
                return null;

            if(VoiceAppCommandsHelper.isCommandOfApp(voiceCommand.getKey()))
            {
                VoiceCommandData commandData = createVoiceCommandDataByTagOfCommandOfApp(tagByCommandOfApp);

                if(commandData != null)
                    return commandData;
            }

            // An app command whose data could not be made falls through to this path, as does
            // every non-app command.
            VoiceCommandData commandData = createVoiceCommandDataByTagOfUniqueCommand(systemKey, tagByCommandOfApp, voiceData);

            if(commandData != null)
                return commandData;
        }

        return null;
    }

    /**
     * Resolves the tag's channel to a live controller and channel, then looks for one of that
     * channel's command tags in the text. Any missing link gives null, so the next tag or the next
     * stage is tried.
     */
    private static VoiceCommandData createVoiceCommandDataByUniqueTagOfChannel(VoiceTag tagByChannel, String voiceData)
    {
        VoiceChannel voiceChannel = VoiceData.getChannelByID(tagByChannel.getMasterID());
        if(voiceChannel == null)
            return null;
        
        ControllerIdentifier identifier = voiceChannel.getControllerIdentifier();
        int channelNumb = voiceChannel.getNumber();
        
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);

        if(controller == null)
            return null;
        
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);

        if(channel == null)
            return null;
        
        // Only the command keys that fit the controller's type and mode are offered, so command
        // tags of other modes cannot match.
        LinkedHashSet<String> commandsKeysOfChannel = ControllersHelper.getCommandsKeysOfControllerChannelByControllerTypeAndMode(controller, channel);
        Map<String, Set<String>> commandKeyAndItsVoiceTags = VoiceData.getCommandsVoiceTagsOfControllerChannels(identifier, channelNumb, commandsKeysOfChannel);

        Map<String, String> commandsKeysAndItsTagsInVoiceData = getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(commandKeyAndItsVoiceTags, voiceData);

        boolean isByDataForSingleCommand = false;

        // No command tag was spoken: if the channel has exactly one command, that command is used
        // with an empty tag and flagged, so the caller keeps the tag set open for refinement.
        if( (commandsKeysAndItsTagsInVoiceData.size() == 0) )
        {
            String commandKey = ControllersHelper.getCommandKeyOfChannelIfItIsSingleCommand(controller, channel);

            if( (!commandKey.equals("")) ) {
                commandsKeysAndItsTagsInVoiceData.put(commandKey, "");
                isByDataForSingleCommand = true;
            }
        }


        if(commandsKeysAndItsTagsInVoiceData.size() > 0)
        {
            String commandKey = commandsKeysAndItsTagsInVoiceData.keySet().iterator().next();

            String voiceDataAfterEntityName = removeTagFromVoiceData(voiceData, commandsKeysAndItsTagsInVoiceData.get(commandKey));
            // A value is read only for commands that accept one. The command tag is removed first
            // and the number comes from what remains, so " hall light brightness 40 " with command
            // tag "brightness" gives 40.
            int value = ControllersHelper.canUserSetValueOfThisCommandForControllerChannel(controller.getType(), commandKey, channelNumb) ? getIntValueFromVoiceData(voiceDataAfterEntityName) : VoiceCommandData.VALUE_UNDEFINED;

            // Channel number set, param number -1 and no control group key; the last argument is 3
            // with a system tag and 2 without.
            VoiceCommandData commandData = new VoiceCommandData(identifier, "", channelNumb, -1, commandKey, value, mSystemTagPresent ? 3 : 2);
            commandData.setByDataForSingleCommand(isByDataForSingleCommand);

            return commandData;
        }
        else
            return null;
    }

    /**
     * Mirrors the channel builder for a controller param, with channel number -1. A param has no
     * single-command fallback, so without a spoken command tag the result is null.
     */
    private static VoiceCommandData createVoiceCommandDataByUniqueTagOfParam(VoiceTag tagByUniqueParam, String voiceData)
    {
        VoiceParam voiceParam = VoiceData.getParamByID(tagByUniqueParam.getMasterID());
        if(voiceParam == null)
            return null;

        ControllerIdentifier identifier = voiceParam.getControllerIdentifier();
        int paramNumber = voiceParam.getNumber();

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);

        if(controller == null)
            return null;

        // The param is looked up by number in the controller's current parameter list, so a param
        // VoiceData still knows but the controller no longer lists gives null.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if(param == null)
            return null;

        LinkedHashSet<String> commandsKeysOfParam = ControllersHelper.getCommandsKeysOfControllerParamByControllerTypeAndMode(controller, param);
        Map<String, Set<String>> commandKeyAndItsVoiceTags = VoiceData.getCommandsVoiceTagsOfControllerParams(identifier, paramNumber, commandsKeysOfParam);

        Map<String, String> commandsKeysAndItsTagsInVoiceData = getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(commandKeyAndItsVoiceTags, voiceData);

        if(commandsKeysAndItsTagsInVoiceData.size() > 0)
        {
            String commandKey = commandsKeysAndItsTagsInVoiceData.keySet().iterator().next();

            String voiceDataAfterEntityName = removeTagFromVoiceData(voiceData, commandsKeysAndItsTagsInVoiceData.get(commandKey));
            int value = ControllersHelper.canUserSetValueOfThisCommandForControllerParam(controller.getType(), commandKey) ? getIntValueFromVoiceData(voiceDataAfterEntityName) : VoiceCommandData.VALUE_UNDEFINED;

            VoiceCommandData commandData = new VoiceCommandData(identifier, "", -1, paramNumber, commandKey, value, mSystemTagPresent ? 3 : 2);

            return commandData;
        }
        else
            return null;
    }

    /**
     * Builds controller-level data: channel and param are both -1, and only commands defined for
     * the controller as a whole are matched.
     */
    private static VoiceCommandData createVoiceCommandDataByUniqueTagOfController(VoiceTag tagByUniqueController, String voiceData)
    {
        VoiceController voiceController = VoiceData.getControllerByID(tagByUniqueController.getMasterID());
        if(voiceController == null)
            return null;

        ControllerIdentifier identifier = voiceController.getControllerIdentifier();

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);

        if(controller == null)
            return null;

        LinkedHashSet<String> commandsKeysOfController = ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller);
        Map<String, Set<String>> commandKeyAndItsVoiceTags = VoiceData.getCommandsVoiceTagsOfController(identifier, commandsKeysOfController);

        Map<String, String> commandsKeysAndItsTagsInVoiceData = getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(commandKeyAndItsVoiceTags, voiceData);

        if(commandsKeysAndItsTagsInVoiceData.size() > 0)
        {
            String commandKey = commandsKeysAndItsTagsInVoiceData.keySet().iterator().next();

            String voiceDataAfterEntityName = removeTagFromVoiceData(voiceData, commandsKeysAndItsTagsInVoiceData.get(commandKey));
            int value = ControllersHelper.canUserSetValueOfThisCommandForController(controller.getType(), commandKey) ? getIntValueFromVoiceData(voiceDataAfterEntityName) : VoiceCommandData.VALUE_UNDEFINED;

            VoiceCommandData commandData = new VoiceCommandData(identifier, "", -1, -1, commandKey, value, mSystemTagPresent ? 3 : 2);

            return commandData;
        }
        else
            return null;
    }

    /**
     * The group key from VoiceData must name a group ControlGroupManager knows. The data carries
     * an undefined controller identifier and the group key, so the target is the group, not a
     * controller.
     */
    private static VoiceCommandData createVoiceCommandDataByUniqueTagOfControlGroups(VoiceTag tagByUniqueControlGroup, String voiceData)
    {
        String controlGroupKey = VoiceData.getControlGroupKeyById(tagByUniqueControlGroup.getMasterID());
        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(controlGroupKey);

        if(controlGroup == null)
            return null;

        Map<String, Set<String>> commandKeyAndItsVoiceTags = VoiceData.getCommandsVoiceTagsOfControlGroup(controlGroupKey, ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType()) );

        Map<String, String> commandsKeysAndItsTagsInVoiceData = getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(commandKeyAndItsVoiceTags, voiceData);

        if(commandsKeysAndItsTagsInVoiceData.size() > 0)
        {
            String commandKey = commandsKeysAndItsTagsInVoiceData.keySet().iterator().next();

            String voiceDataAfterEntityName = removeTagFromVoiceData(voiceData, commandsKeysAndItsTagsInVoiceData.get(commandKey));
            // Settable values are decided by the group's type, not by any controller, because a
            // group has no single controller identifier here.
            int value = ControlGroupHelper.canUserSetValueOfThisCommand(controlGroup.getType(), commandKey) ? getIntValueFromVoiceData(voiceDataAfterEntityName) : VoiceCommandData.VALUE_UNDEFINED;

            VoiceCommandData commandData = new VoiceCommandData(ControllerIdentifierUtils.createUndefined(), controlGroupKey, -1, -1, commandKey, value, mSystemTagPresent ? 3 : 2);

            return commandData;
        }
        else
            return null;
    }

    /**
     * App commands target no device: undefined identifier, no group, channel or param, and value
     * -1. The last argument is 2 with a system tag and 1 without, one lower than device commands,
     * since no master was matched.
     */
    private static VoiceCommandData createVoiceCommandDataByTagOfCommandOfApp(VoiceTag tagByUniqueCommand)
    {
        VoiceCommand voiceCommand = VoiceData.getCommandById(tagByUniqueCommand.getMasterID());
        if(voiceCommand == null)
            return null;

        VoiceCommandData commandData = new VoiceCommandData(ControllerIdentifierUtils.createUndefined(), "", -1, -1, voiceCommand.getKey(), -1, mSystemTagPresent ? 2 : 1);

        return commandData;
    }

    /**
     * A unique command tag names the command and its master at once, so the master comes from the
     * command record rather than from the text. Any master type not listed gives null.
     */
    private static VoiceCommandData createVoiceCommandDataByTagOfUniqueCommand(String systemKey, VoiceTag tagByUniqueCommand, String voiceData)
    {
        VoiceCommand voiceCommand = VoiceData.getCommandById(tagByUniqueCommand.getMasterID());
        if(voiceCommand == null)
            return null;

        // -2 - common command, its master is looked up by the command key within the system
        int masterID = (voiceCommand.getType() == VoiceData.COMMAND_TYPE_COMMON) ? VoiceData.getMasterIdByCommandKeyOfUniqueCommonCommand(systemKey, voiceCommand.getKey()) : voiceCommand.getMasterID();
        int masterType = voiceCommand.getMasterType();
        VoiceCommandData commandData = null;

        switch(masterType)
        {
            case VoiceData.MASTER_TYPE_CONTROLLER: // controller
                // The tag's own text is passed on so the value is read from the words that follow
                // the tag.
                commandData = createVoiceCommandDataByTagOfUniqueCommandOfController(masterID, voiceCommand.getKey(), voiceData, tagByUniqueCommand.getValue());
                break;

            case VoiceData.MASTER_TYPE_PARAM: // param
                commandData = createVoiceCommandDataByTagOfUniqueCommandOfParam(masterID, voiceCommand.getKey(), voiceData, tagByUniqueCommand.getValue());
                break;

            case VoiceData.MASTER_TYPE_CHANNEL: // channel
                commandData = createVoiceCommandDataByTagOfUniqueCommandOfChannel(masterID, voiceCommand.getKey(), voiceData, tagByUniqueCommand.getValue());
                break;

            case VoiceData.MASTER_TYPE_CONTROL_GROUP: // control group
                commandData = createVoiceCommandDataByTagOfUniqueCommandOfControlGroup(masterID, voiceCommand.getKey(), voiceData, tagByUniqueCommand.getValue());
                break;

            default:
                return null;
        }

        return commandData;
    }

    /**
     * The value is read after the command tag's text. If the controller is missing, the value is
     * VALUE_UNDEFINED, but data is still built from the VoiceChannel record.
     */
    private static VoiceCommandData createVoiceCommandDataByTagOfUniqueCommandOfChannel(int masterID, String commandKey, String voiceData, String valueFromTag)
    {
        VoiceChannel voiceChannel = VoiceData.getChannelByID(masterID);
        if(voiceChannel == null)
            return null;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier( voiceChannel.getControllerIdentifier() );
        int value = (controller != null) && ControllersHelper.canUserSetValueOfThisCommandForControllerChannel(controller.getType(), commandKey, voiceChannel.getNumber()) ? getIntValueFromVoiceDataAfterWord(voiceData, valueFromTag) : VoiceCommandData.VALUE_UNDEFINED;

        VoiceCommandData commandData = new VoiceCommandData(voiceChannel.getControllerIdentifier(), "", voiceChannel.getNumber(), -1, commandKey, value, mSystemTagPresent ? 2 : 1);

        return commandData;
    }

    /**
     * Same as the channel variant, using the VoiceParam record. A missing controller only drops
     * the value; param number and identifier still come from the record.
     */
    private static VoiceCommandData createVoiceCommandDataByTagOfUniqueCommandOfParam(int masterID, String commandKey, String voiceData, String valueFromTag)
    {
        VoiceParam voiceParam = VoiceData.getParamByID(masterID);
        if(voiceParam == null)
            return null;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier( voiceParam.getControllerIdentifier() );
        int value = (controller != null) && ControllersHelper.canUserSetValueOfThisCommandForControllerParam(controller.getType(), commandKey) ? getIntValueFromVoiceDataAfterWord(voiceData, valueFromTag) : VoiceCommandData.VALUE_UNDEFINED;

        VoiceCommandData commandData = new VoiceCommandData(voiceParam.getControllerIdentifier(), "", -1, voiceParam.getNumber(), commandKey, value, mSystemTagPresent ? 2 : 1);

        return commandData;
    }

    /**
     * Only a missing VoiceController record gives null, and it is logged; a missing live
     * controller just leaves the value undefined.
     */
    private static VoiceCommandData createVoiceCommandDataByTagOfUniqueCommandOfController(int masterID, String commandKey, String voiceData, String valueFromTag)
    {
        VoiceController voiceController = VoiceData.getControllerByID(masterID);

        if(voiceController == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createVoiceCommandDataByTagOfUniqueCommandOfController() RETURN NULL, voiceController == NULL");
            return null;
        }

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier( voiceController.getControllerIdentifier() );

        int value = (controller != null) && ControllersHelper.canUserSetValueOfThisCommandForController(controller.getType(), commandKey) ? getIntValueFromVoiceDataAfterWord(voiceData, valueFromTag) : VoiceCommandData.VALUE_UNDEFINED;

        VoiceCommandData commandData = new VoiceCommandData(voiceController.getControllerIdentifier(), "", -1, -1, commandKey, value, mSystemTagPresent ? 2 : 1);

        return commandData;
    }

    /**
     * An empty group key gives null. A group that ControlGroupManager no longer has only leaves
     * the value undefined; the data is still built with the key.
     */
    private static VoiceCommandData createVoiceCommandDataByTagOfUniqueCommandOfControlGroup(int masterID, String commandKey, String voiceData, String valueFromTag)
    {
        String controlGroupKey = VoiceData.getControlGroupKeyById(masterID);

        if(controlGroupKey.equals(""))
            return null;

        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(controlGroupKey);


        int value = (controlGroup != null) && ControlGroupHelper.canUserSetValueOfThisCommand(controlGroup.getType(), commandKey) ? getIntValueFromVoiceDataAfterWord(voiceData, valueFromTag) : VoiceCommandData.VALUE_UNDEFINED;

        VoiceCommandData commandData = new VoiceCommandData(ControllerIdentifierUtils.createUndefined(), controlGroupKey, -1, -1, commandKey, value, mSystemTagPresent ? 2 : 1);

        return commandData;
    }

    /**
     * For every system in the map, cuts that system's tag and gathers the commands of each system
     * into one ordered set. Unlike the one-system variant it leaves mSystemTagPresent unchanged.
     */
    private static LinkedHashSet<VoiceControlCommand> getVoiceControlCommandsForManySystem(Map<String, String> controllersSystemsKeysAndItsTagInVoiceData, String voiceData)
    {
        LinkedHashSet<VoiceControlCommand> commands = new LinkedHashSet<>();

        LinkedHashSet<VoiceControlCommand> currentSystemControlCommands;
        String systemKey;
        String nameOfSystem_EntityInVoiceData;
        String voiceDataWithoutSystemTag;

        for(String key : controllersSystemsKeysAndItsTagInVoiceData.keySet())
        {
            systemKey = key;
            nameOfSystem_EntityInVoiceData = (controllersSystemsKeysAndItsTagInVoiceData.get(key) == null) ? "" : controllersSystemsKeysAndItsTagInVoiceData.get(key);
            voiceDataWithoutSystemTag = removeTagFromVoiceData(voiceData, nameOfSystem_EntityInVoiceData);

            currentSystemControlCommands = VoiceData.isExistOnlyOneMasterOfCommand(key) ? getVoiceControlCommandByCommandOnly(systemKey, voiceDataWithoutSystemTag, voiceData) : getVoiceControlCommandByCommandAndItMasterVoiceData(systemKey, voiceDataWithoutSystemTag, voiceData);
            commands.addAll(currentSystemControlCommands);
        }

        return commands;
    }

    /**
     * Reduces a command set to one result: none gives FAIL_CODE_VARIANT_ABSENT, exactly one is
     * returned as is, even if it is itself a failed command with its own code, and more than one
     * gives FAIL_CODE_SEVERAL_VARIANTS.
     */
    private static VoiceControlCommand getResultVoiceControlCommandFromCommands(Set<VoiceControlCommand> commands)
    {
        if((commands == null) || (commands.size() == 0))
            return failedControlCommand(FAIL_CODE_VARIANT_ABSENT);
        else
            if(commands.size() == 1)
                return commands.iterator().next();
            else
                return failedControlCommand(FAIL_CODE_SEVERAL_VARIANTS);
    }

    /**
     * Empty system key and null data; the null data is what marks the failure everywhere.
     */
    private static VoiceControlCommand failedControlCommand(int failCode)
    {
        return new VoiceControlCommand("", null, failCode);
    }

    /**
     * A null command counts as failed too, which lets callers start from null, as
     * createVoiceCommandBySomeOfTags does.
     */
    public static boolean isControlCommandFailed(VoiceControlCommand controlCommand)
    {
        return (controlCommand == null) || (controlCommand.getCommandData() == null);
    }

    /**
     * Searches masters in priority order. A spoken control group wins outright; otherwise a
     * controller is found by its own tag or through a channel-group tag, falling back to the only
     * controller when exactly one exists. For each controller, controller-level commands are used
     * when its type and mode define any; otherwise a channel tag, then a param tag, must be heard.
     */
    private static LinkedHashSet<VoiceControlCommand> getVoiceControlCommandByCommandAndItMasterVoiceData(String systemKey, String voiceDataWithoutSystemTag, String fullVoiceData)
    {
        LinkedHashSet<VoiceControlCommand> result = new LinkedHashSet<>();

        Map<String, String> controlGroupsKeysAndItsTagInVoiceData = getControlGroupsKeysAndItsTagsFromVoiceData(systemKey, voiceDataWithoutSystemTag);

        // When a control group is named, controllers, channels and params are not searched at all.
        if(controlGroupsKeysAndItsTagInVoiceData.size() > 0) {
            Set<VoiceControlCommand> controlGroupCommands = getVoiceControlCommandOfControlGroups(systemKey, controlGroupsKeysAndItsTagInVoiceData, voiceDataWithoutSystemTag, fullVoiceData);
            result.addAll(controlGroupCommands);
        }
        else
        {
            Map<ControllerIdentifier, String> controllersIdentifiersAndItsTagInVoiceData = getControllersIdentifiersAndItsTagsFromVoiceData(systemKey, voiceDataWithoutSystemTag);

            if(systemKey.equals(VoiceAssistant.SYSTEM_KEY_ALL_SYSTEMS))
            {
                // Under the pseudo key the count checked is that of the controllers registered for
                // the key; for a real system it is the count of all controllers. In both cases the
                // lone controller is then taken from getAllControllers.
                if((controllersIdentifiersAndItsTagInVoiceData.size() == 0) && (ControllersManager.getInstance().getControllersOfSystem(systemKey).size() == 1))
                    controllersIdentifiersAndItsTagInVoiceData = getOnlyOneExistControllerMacAndEmptyVoiceTag();
            }
            else {
                if ((controllersIdentifiersAndItsTagInVoiceData.size() == 0) && (ControllersManager.getInstance().getAllControllers().size() == 1))
                    controllersIdentifiersAndItsTagInVoiceData = getOnlyOneExistControllerMacAndEmptyVoiceTag();
            }

            for(ControllerIdentifier identifier : controllersIdentifiersAndItsTagInVoiceData.keySet())
            {
                Controller controllerOfSystem = ControllersManager.getInstance().getControllerByIdentifier(identifier);

                // A controller that VoiceData still lists but ControllersManager no longer has is
                // skipped without affecting the result.
                if(controllerOfSystem == null)
                    continue;

                LinkedHashSet<String> commandsKeysOfController = ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controllerOfSystem);

                // A controller that defines controller-level commands is handled only at that
                // level; its channels and params are not examined.
                if(commandsKeysOfController.size() > 0)
                {
                    Set<VoiceControlCommand> controllerCommands = getVoiceControlCommandOfControllers(systemKey, controllersIdentifiersAndItsTagInVoiceData, voiceDataWithoutSystemTag, fullVoiceData);
                    result.addAll(controllerCommands);
                }
                else
                {
                    // The controller tag is cut before channel and param matching, so a controller
                    // name cannot be taken for a channel or param name.
                    String voiceDataWithoutSystemAndControllerTag = removeTagFromVoiceData(voiceDataWithoutSystemTag, controllersIdentifiersAndItsTagInVoiceData.get(identifier) == null ? "" : controllersIdentifiersAndItsTagInVoiceData.get(identifier));
                    Map<Integer, String> controllersChannelsNumbersAndItsTagInVoiceData = getControllersChannelsNumbersAndItsTagsFromVoiceData(identifier, voiceDataWithoutSystemAndControllerTag);

                    // Channel tags are tried before param tags, so a word used as both a channel
                    // tag and a param tag resolves to the channel.
                    if(controllersChannelsNumbersAndItsTagInVoiceData.size() > 0)
                    {
                        Set<VoiceControlCommand> channelCommands = getVoiceControlCommandByCommandAndItMasterVoiceData_Channels(systemKey, voiceDataWithoutSystemTag, fullVoiceData, controllerOfSystem, controllersChannelsNumbersAndItsTagInVoiceData, voiceDataWithoutSystemAndControllerTag);
                        result.addAll(channelCommands);
                    }
                    else
                    {
                        Map<Integer, String> controllersParamsNumbersAndItsTagInVoiceData = getControllersParamsNumbersAndItsTagsFromVoiceData(identifier, voiceDataWithoutSystemAndControllerTag);

                        if(controllersParamsNumbersAndItsTagInVoiceData.size() > 0)
                        {
                            Set<VoiceControlCommand> controllerParamsCommands = getVoiceControlCommandOfControllerParams(systemKey, identifier, controllersParamsNumbersAndItsTagInVoiceData, voiceDataWithoutSystemAndControllerTag, fullVoiceData);
                            result.addAll(controllerParamsCommands);
                        }
                        else
                        {
                            // Neither a channel nor a param tag was found: the whole search
                            // returns a single FAIL_CODE_VARIANT_ABSENT, dropping any commands
                            // already gathered for earlier controllers.
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceControlCommandByCommandAndItMasterVoiceData() not found any master for command, fullVoiceData = " + fullVoiceData + ", voiceDataWithoutSystemTag = " + voiceDataWithoutSystemTag);
                            return createSetWithFailedCommandOnly(FAIL_CODE_VARIANT_ABSENT);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * One matching channel gives its commands directly. Several channels sharing the spoken tag
     * are told apart by a channel-group tag when the controller type uses channel groups;
     * otherwise the phrase is ambiguous.
     */
    private static Set<VoiceControlCommand> getVoiceControlCommandByCommandAndItMasterVoiceData_Channels(String systemKey, String voiceDataWithoutSystemTag, String fullVoiceData, Controller controller, Map<Integer, String> controllersChannelsNumbersAndItsTagInVoiceData, String voiceDataWithoutSystemAndControllerTag)
    {
        Set<VoiceControlCommand> channelCommands;

        if(controllersChannelsNumbersAndItsTagInVoiceData.size() == 1)
        {
            channelCommands = getVoiceControlCommandOfControllerChannels(systemKey, controller.getIdentifier(), controllersChannelsNumbersAndItsTagInVoiceData, voiceDataWithoutSystemAndControllerTag, fullVoiceData);
            return channelCommands;
        }
        else
        {
            if(ControllersHelper.isChannelsGroupsData(controller.getType()))
            {
                channelCommands = getVoiceControlCommandByCommandAndItMasterVoiceData_Channels_ChannelsGroup(systemKey, fullVoiceData, controller, controllersChannelsNumbersAndItsTagInVoiceData, voiceDataWithoutSystemAndControllerTag);
            }
            else
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceControlCommandByCommandAndItMasterVoiceData_Channels() several channels with similar voice tag, fullVoiceData = " + fullVoiceData + ", voiceDataWithoutSystemTag = " + voiceDataWithoutSystemTag + ", controllersChannelsNumbersAndItsTagInVoiceData = " + controllersChannelsNumbersAndItsTagInVoiceData);
                // The only caller comes here with at least one channel, and this branch excludes
                // exactly one, so the code produced here is FAIL_CODE_SEVERAL_VARIANTS.
                channelCommands = createSetWithFailedCommandOnly(controllersChannelsNumbersAndItsTagInVoiceData.size() != 0 ? FAIL_CODE_SEVERAL_VARIANTS : FAIL_CODE_VARIANT_ABSENT);
            }

            return channelCommands;
        }
    }

    /**
     * Picks one channel out of several sharing a tag by a spoken channel-group tag. Example:
     * channels 1 and 3 are both "light", group "kitchen" holds channel 1 and group "hall" holds
     * channel 3; in " kitchen light on " the channel tag "light" is cut, "kitchen" selects one
     * group, and intersecting that group with {1, 3} leaves channel 1.
     */
    private static Set<VoiceControlCommand> getVoiceControlCommandByCommandAndItMasterVoiceData_Channels_ChannelsGroup(String systemKey, String fullVoiceData, Controller controller, Map<Integer, String> controllersChannelsNumbersAndItsTagInVoiceData, String voiceDataWithoutSystemAndControllerTag)
    {
        // Only groups that contain at least one of the candidate channels of this controller are
        // searched.
        LinkedHashMap<String, Set<String>> voiceTagsOfChannelsGroups = VoiceData.getVoiceTagsOfChannelsGroups( ChannelsGroupsManager.getInstance().getKeysOfChannelsGroupsOfChannelsOfController(controller.getIdentifier(), controllersChannelsNumbersAndItsTagInVoiceData.keySet()) );

        // Every entry holds the same tag, put there by getNumbersWithVoiceTag, so the first value
        // is the spoken channel tag.
        String channelVoiceTag = controllersChannelsNumbersAndItsTagInVoiceData.values().iterator().next();

        String voiceDataWithoutSystemControllerAndChannelTag = removeTagFromVoiceData(voiceDataWithoutSystemAndControllerTag, channelVoiceTag);

        // The longest group tag still in the text is found first, then every candidate group
        // owning it is listed; the match must be unique.
        String tagOfChannelsGroupInTagsOfChannelsGroups = getTagWithMaxWordsCountFromVoiceDataByEntitiesTagsByKeys(voiceTagsOfChannelsGroups, voiceDataWithoutSystemControllerAndChannelTag);
        Map<String, String> keysOfChannelsGroupsWithTagWithMaxWordsCount = getKeysWithVoiceTag(voiceTagsOfChannelsGroups, tagOfChannelsGroupInTagsOfChannelsGroups);

        if(keysOfChannelsGroupsWithTagWithMaxWordsCount.size() != 1)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceControlCommandByCommandAndItMasterVoiceData_Channels_ChannelsGroup() RETURN failedCommand, keysOfChannelsGroupsWithTagWithMaxWordsCount.size()" + keysOfChannelsGroupsWithTagWithMaxWordsCount.size() + ", voiceDataWithoutSystemTagControllerTagChannelsTag = " + voiceDataWithoutSystemControllerAndChannelTag + ", tagWithMaxWords = " + tagOfChannelsGroupInTagsOfChannelsGroups);
            return createSetWithFailedCommandOnly(keysOfChannelsGroupsWithTagWithMaxWordsCount.size() == 0 ? FAIL_CODE_VARIANT_ABSENT : FAIL_CODE_SEVERAL_VARIANTS);
        }
        else
        {
            String keyOfChannelsGroup = keysOfChannelsGroupsWithTagWithMaxWordsCount.keySet().iterator().next();

            ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(keyOfChannelsGroup);

            if(channelsGroup == null)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceControlCommandByCommandAndItMasterVoiceData_Channels_ChannelsGroup() RETURN failedCommandchannelsGroup == NULL, keyOfChannelsGroup = " + keyOfChannelsGroup + ", keysOfChannelsGroupsWithTagWithMaxWordsCount = " + keysOfChannelsGroupsWithTagWithMaxWordsCount);
                return createSetWithFailedCommandOnly(FAIL_CODE_VARIANT_ABSENT);
            }

            // The group's channels are intersected with the candidates; the intersection must hold
            // exactly one channel, otherwise the result is absent (none) or several (more than
            // one).
            Set<Integer> channelsNumbersOfGroup = ChannelsGroupHelper.getChannelsNumbersFromAvailable(channelsGroup.channels, controllersChannelsNumbersAndItsTagInVoiceData.keySet());

            if(channelsNumbersOfGroup.size() != 1)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceControlCommandByCommandAndItMasterVoiceData_Channels_ChannelsGroup() RETURN failedCommandchannelsNumbersOfGroup.size() = " + channelsNumbersOfGroup.size());
                return createSetWithFailedCommandOnly(channelsNumbersOfGroup.size() == 0 ? FAIL_CODE_VARIANT_ABSENT : FAIL_CODE_SEVERAL_VARIANTS);
            }

            final String tagOfChannelsGroup = keysOfChannelsGroupsWithTagWithMaxWordsCount.values().iterator().next();
            // The group tag is cut from text that still holds the channel tag;
            // getVoiceControlCommandOfControllerChannels removes the channel tag itself.
            final String voiceDataWithoutSystemControllerAndGroupTag = removeTagFromVoiceData(voiceDataWithoutSystemAndControllerTag, tagOfChannelsGroup);

            Map<Integer, String> channelsNumberWithItsTagInVoiceData = new HashMap<>();
            channelsNumberWithItsTagInVoiceData.put( channelsNumbersOfGroup.iterator().next(), channelVoiceTag );

            return getVoiceControlCommandOfControllerChannels(systemKey, controller.getIdentifier(), channelsNumberWithItsTagInVoiceData, voiceDataWithoutSystemControllerAndGroupTag, fullVoiceData);
        }
    }

    /**
     * Pairs the first controller from getAllControllers with an empty tag; both callers use it
     * only after a count check has found exactly one controller.
     */
    private static Map<ControllerIdentifier, String> getOnlyOneExistControllerMacAndEmptyVoiceTag()
    {
        HashMap<ControllerIdentifier, String> controllerIdentifierNull = new HashMap<>();
        controllerIdentifierNull.put(ControllersManager.getInstance().getAllControllers().iterator().next().getIdentifier(), "");

        return controllerIdentifierNull;
    }

    /**
     * Each group's tag is cut from the text before its command tags are matched; the search above
     * yields at most one group.
     */
    private static Set<VoiceControlCommand> getVoiceControlCommandOfControlGroups(String systemKey, Map<String, String> controlGroupsKeysAndItsTagInVoiceData, String voiceDataWithoutSystemTag, String fullVoiceData)
    {
        Set<VoiceControlCommand> commands = new HashSet<>();

        for(String controlGroupKey : controlGroupsKeysAndItsTagInVoiceData.keySet())
        {
            Set<VoiceControlCommand> currentControlGroupCommand = getVoiceControlCommandOfControlGroup(systemKey, controlGroupKey, removeTagFromVoiceData(voiceDataWithoutSystemTag, controlGroupsKeysAndItsTagInVoiceData.get(controlGroupKey) == null ? "" : controlGroupsKeysAndItsTagInVoiceData.get(controlGroupKey)), fullVoiceData);
            commands.addAll(currentControlGroupCommand);
        }

        return commands;
    }

    /**
     * Each controller's own tag, empty for the fallback and channel-group cases, is cut before its
     * command tags are matched.
     */
    private static Set<VoiceControlCommand> getVoiceControlCommandOfControllers(String systemKey, Map<ControllerIdentifier, String> controllersIdentifiersAndItsTagInVoiceData, String voiceDataWithoutSystemTag, String fullVoiceData)
    {
        Set<VoiceControlCommand> commands = new HashSet<>();

        Set<VoiceControlCommand> currentControllerCommand;
        ControllerIdentifier controllerIdentifier;
        String nameOfController_EntityInVoiceData;
        String voiceDataWithoutSystemTagAndControllerTag;

        for(ControllerIdentifier identifier : controllersIdentifiersAndItsTagInVoiceData.keySet())
        {
            controllerIdentifier = identifier;
            nameOfController_EntityInVoiceData = (controllersIdentifiersAndItsTagInVoiceData.get(identifier) == null) ? "" : controllersIdentifiersAndItsTagInVoiceData.get(identifier);
            voiceDataWithoutSystemTagAndControllerTag = removeTagFromVoiceData(voiceDataWithoutSystemTag, nameOfController_EntityInVoiceData);

            currentControllerCommand = getVoiceControlCommandOfController(systemKey, controllerIdentifier, voiceDataWithoutSystemTagAndControllerTag, fullVoiceData);
            commands.addAll(currentControllerCommand);
        }

        return commands;
    }

    /**
     * Each channel's tag is cut before matching that channel's command tags, so the channel name
     * cannot be taken as a command.
     */
    private static Set<VoiceControlCommand> getVoiceControlCommandOfControllerChannels(String systemKey, ControllerIdentifier controllerIdentifier, Map<Integer, String> controllersChannelsNumbersAndItsTagInVoiceData, String voiceDataWithoutSystemAndControllerTag, String fullVoiceData)
    {
        Set<VoiceControlCommand> commands = new HashSet<>();
        Set<VoiceControlCommand> currentChannelsCommands;

        for(int channelNumber : controllersChannelsNumbersAndItsTagInVoiceData.keySet())
        {
            currentChannelsCommands = getVoiceControlCommandOfControllerChannel(systemKey, controllerIdentifier, channelNumber, removeTagFromVoiceData(voiceDataWithoutSystemAndControllerTag, controllersChannelsNumbersAndItsTagInVoiceData.get(channelNumber) == null ? "" : controllersChannelsNumbersAndItsTagInVoiceData.get(channelNumber)), fullVoiceData);
            commands.addAll(currentChannelsCommands);
        }

        return commands;
    }

    /**
     * Each param's tag is cut before matching that param's command tags.
     */
    private static Set<VoiceControlCommand> getVoiceControlCommandOfControllerParams(String systemKey, ControllerIdentifier controllerIdentifier, Map<Integer, String> controllersParamsNumbersAndItsTagInVoiceData, String voiceDataWithoutSystemAndControllerTag, String fullVoiceData)
    {
        Set<VoiceControlCommand> commands = new HashSet<>();
        Set<VoiceControlCommand> currentParamsCommands;

        for(int paramNumber : controllersParamsNumbersAndItsTagInVoiceData.keySet())
        {
            currentParamsCommands = getVoiceControlCommandOfControllerParam(systemKey, controllerIdentifier, paramNumber, removeTagFromVoiceData(voiceDataWithoutSystemAndControllerTag, controllersParamsNumbersAndItsTagInVoiceData.get(paramNumber) == null ? "" : controllersParamsNumbersAndItsTagInVoiceData.get(paramNumber)), fullVoiceData);
            commands.addAll(currentParamsCommands);
        }

        return commands;
    }

    /**
     * Returns an empty set whatever the input, which the caller turns into
     * FAIL_CODE_VARIANT_ABSENT.
     */
    private static LinkedHashSet<VoiceControlCommand> getVoiceControlCommandByCommandOnly(String key, String voiceDataWithoutSystemTag, String fullVoiceData)
    {
        LinkedHashSet<VoiceControlCommand> result = new LinkedHashSet<>();

        return result;
    }

    /**
     * Returns at most one control group: the first owner of the longest group tag heard among that
     * system's groups.
     */
    private static Map<String, String> getControlGroupsKeysAndItsTagsFromVoiceData(String systemKey, String voiceData)
    {
        Map<String, Set<String>> voiceTagsOfControlGroupsOfSystem = VoiceData.getControlGroupsVoiceTags(VoiceData.getControlGroupKeysOfSystem(systemKey));
        return getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(voiceTagsOfControlGroupsOfSystem, voiceData);
    }

    /**
     * Controller tags are tried first; only when none is spoken does a channel-group tag point to
     * its controller.
     */
    private static Map<ControllerIdentifier, String> getControllersIdentifiersAndItsTagsFromVoiceData(String systemKey, String voiceData)
    {
        LinkedHashMap<ControllerIdentifier, String> controllersIdentifiersAndItsTagsByControllersTags = getControllersIdentifiersAndItsTagsFromVoiceDataByControllersTags(systemKey, voiceData);

        if(controllersIdentifiersAndItsTagsByControllersTags.size() == 0)
        {
            controllersIdentifiersAndItsTagsByControllersTags = getControllersIdentifiersAndItsTagsFromVoiceDataByChannelsGroupsTags(systemKey, voiceData);
        }

        return controllersIdentifiersAndItsTagsByControllersTags;
    }

    /**
     * The String-keyed matcher is reused by turning identifiers into keys and the matched key back
     * into an identifier; at most one controller comes back.
     */
    private static LinkedHashMap<ControllerIdentifier, String> getControllersIdentifiersAndItsTagsFromVoiceDataByControllersTags(String systemKey, String voiceData)
    {
        Map<ControllerIdentifier, Set<String>> voiceTagsOfControllersOfSystem = VoiceData.getControllersVoiceTags(VoiceData.getControllersIdentifiersOfSystem(systemKey));

        Map<String, Set<String>> voiceTagsOfControllersOfSystemWithKeyAsControllerIdentifierKey = new HashMap<>();
        for(ControllerIdentifier identifier : voiceTagsOfControllersOfSystem.keySet())
            voiceTagsOfControllersOfSystemWithKeyAsControllerIdentifierKey.put(UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(identifier), voiceTagsOfControllersOfSystem.get(identifier));

        LinkedHashMap<String, String> controllersKeysAndItsTagsInVoiceData = getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(voiceTagsOfControllersOfSystemWithKeyAsControllerIdentifierKey, voiceData);
        LinkedHashMap<ControllerIdentifier, String> result = new LinkedHashMap<>();

        for(String key : controllersKeysAndItsTagsInVoiceData.keySet())
            result.put(UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(key), controllersKeysAndItsTagsInVoiceData.get(key));

        return result;
    }

    /**
     * A spoken channel-group tag selects the controller of the group's first channel, paired with
     * an empty tag, so nothing is cut yet and the group tag stays in the text for the
     * channel-group step.
     */
    private static LinkedHashMap<ControllerIdentifier, String> getControllersIdentifiersAndItsTagsFromVoiceDataByChannelsGroupsTags(String systemKey, String voiceData)
    {
        Set<String> keysOfChannelsGroupsOfSystem = VoiceData.getChannelsGroupKeysOfSystem(systemKey);
        Map<String, Set<String>> voiceTagsOfChannelsGroups = VoiceData.getVoiceTagsOfChannelsGroups(keysOfChannelsGroupsOfSystem);

        LinkedHashMap<String, String> groupsKeysAndItsTagsInVoiceData = getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(voiceTagsOfChannelsGroups, voiceData);
        LinkedHashMap<ControllerIdentifier, String> result = new LinkedHashMap<>();

        for(String key : groupsKeysAndItsTagsInVoiceData.keySet())
        {
            ChannelsGroup channelsGroupByKey = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(key);

            if( (channelsGroupByKey != null) && (channelsGroupByKey.channels.size() != 0) )
                result.put(channelsGroupByKey.channels.iterator().next().controllerIdentifier, "");
        }

        return result;
    }

    /**
     * Unlike the param search, this returns every channel of the controller that owns the longest
     * channel tag heard, so two channels both tagged "light" both come back and the caller
     * resolves the ambiguity.
     */
    private static Map<Integer, String> getControllersChannelsNumbersAndItsTagsFromVoiceData(ControllerIdentifier identifier, String voiceData)
    {
        Controller controllerByIdentifier = ControllersManager.getInstance().getControllerByIdentifier(identifier);
        if(controllerByIdentifier == null)
            return new HashMap<>();

        // Only output channels valid for the controller's current mode are candidates.
        final Set<Integer> channelsNumbersOfController = ControllersHelper.getOutChannelsNumbersByControllerMode(controllerByIdentifier);

        final Map<Integer, Set<String>> voiceTagsByControllerChannelsNumbers = VoiceData.getChannelsVoiceTags(identifier, channelsNumbersOfController);
        String channelTagInVoiceData = getTagWithMaxWordsCountFromVoiceDataByEntitiesTagsByNumbers(voiceTagsByControllerChannelsNumbers, voiceData);

        return getNumbersWithVoiceTag(voiceTagsByControllerChannelsNumbers, channelTagInVoiceData);
    }

    /**
     * Lists every number whose tag set holds the given tag, keeping map order; all entries share
     * that one tag value.
     */
    private static Map<Integer, String> getNumbersWithVoiceTag(Map<Integer, Set<String>> voiceTagsByNumbers, String tagInVoiceData)
    {
        Map<Integer, String> numbersWithVoiceTag = new LinkedHashMap<>();

        for(Integer number : voiceTagsByNumbers.keySet())
        {
            if(voiceTagsByNumbers.get(number).contains(tagInVoiceData))
                numbersWithVoiceTag.put(number, tagInVoiceData);
        }

        return numbersWithVoiceTag;
    }

    /**
     * Lists every key whose tag set holds the given tag; a size above one means the tag is shared
     * and the match is ambiguous.
     */
    private static Map<String, String> getKeysWithVoiceTag(Map<String, Set<String>> voiceTagsByKeys, String tagInVoiceData)
    {
        Map<String, String> keysWithVoiceTag = new LinkedHashMap<>();

        for(String key : voiceTagsByKeys.keySet())
        {
            if(voiceTagsByKeys.get(key).contains(tagInVoiceData))
                keysWithVoiceTag.put(key, tagInVoiceData);
        }

        return keysWithVoiceTag;
    }

    /**
     * Returns at most one param: the first owner of the longest param tag heard, so two params
     * sharing a tag are never reported as ambiguous here.
     */
    private static Map<Integer, String> getControllersParamsNumbersAndItsTagsFromVoiceData(ControllerIdentifier identifier, String voiceData)
    {
        Controller controllerByIdentifier = ControllersManager.getInstance().getControllerByIdentifier(identifier);

        if(controllerByIdentifier == null)
            return new HashMap<>();

        final Set<Integer> controlParamsNumbersOfController = ControllersHelper.getOutControlParamsNumbersByControllerMode(controllerByIdentifier);

        final Map<Integer, Set<String>> voiceTagsByControllerParamNumbers = VoiceData.getParamsVoiceTags(identifier, controlParamsNumbersOfController);
        Map<Integer, String> paramNumberWithTagInVoiceData = getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTagsByNumbers(voiceTagsByControllerParamNumbers, voiceData);

        return paramNumberWithTagInVoiceData;
    }

    /**
     * Resolves a command of one control group from the text with the group tag already cut; an
     * unknown group or no command tag gives a set holding one failed command.
     */
    private static Set<VoiceControlCommand> getVoiceControlCommandOfControlGroup(String systemKey, String controlGroupKey, String voiceDataWithoutTagOfControlGroup, String fullVoiceData)
    {
        VoiceControlCommand voiceControlCommand = null;

        ControlGroup_v2 controlGroup = ControlGroupManager.getInstance().getGroupByKey(controlGroupKey);
        if(controlGroup == null)
            return createSetWithFailedCommandOnly(FAIL_CODE_VARIANT_ABSENT);

        Map<String, Set<String>> commandKeyAndItsVoiceTags = VoiceData.getCommandsVoiceTagsOfControlGroup(controlGroupKey, ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType()) );

        Map<String, String> commandsKeysAndItsTagsInVoiceData = getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(commandKeyAndItsVoiceTags, voiceDataWithoutTagOfControlGroup);

        if(commandsKeysAndItsTagsInVoiceData.size() > 0)
        {
            // The matcher returns at most one entry, so the first key is the only command heard.
            String commandKey = commandsKeysAndItsTagsInVoiceData.keySet().iterator().next();

            String voiceDataAfterEntityName = removeTagFromVoiceData(voiceDataWithoutTagOfControlGroup, commandsKeysAndItsTagsInVoiceData.get(commandKey));
            int value = ControlGroupHelper.canUserSetValueOfThisCommand(controlGroup.getType(), commandKey) ? getIntValueFromVoiceData(voiceDataAfterEntityName) : VoiceCommandData.VALUE_UNDEFINED;

            voiceControlCommand = createControlCommand(systemKey, ControllerIdentifierUtils.createUndefined(), controlGroupKey, -1, -1, commandKey, value);
        }

        Set<VoiceControlCommand> set = new HashSet<>();
        set.add((voiceControlCommand == null ? failedControlCommand(FAIL_CODE_VARIANT_ABSENT) : voiceControlCommand));

        return set;
    }

    /**
     * Resolves a controller-level command from the text with system and controller tags cut; a
     * missing controller or no command tag gives one failed entry.
     */
    private static Set<VoiceControlCommand> getVoiceControlCommandOfController(String systemKey, ControllerIdentifier controllerIdentifier, String voiceDataWithoutSystemTagAndControllerTag, String fullVoiceData)
    {
        VoiceControlCommand voiceControlCommand = null;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if(controller == null)
            return createSetWithFailedCommandOnly(FAIL_CODE_VARIANT_ABSENT);

        LinkedHashSet<String> commandsKeysOfThisController = ControllersHelper.getCommandsKeysOfControllerByControllerTypeAndMode(controller);
        Map<String, Set<String>> commandKeyAndItsVoiceTags = VoiceData.getCommandsVoiceTagsOfController(controllerIdentifier, commandsKeysOfThisController);

        Map<String, String> commandsKeysAndItsTagsInVoiceData = getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(commandKeyAndItsVoiceTags, voiceDataWithoutSystemTagAndControllerTag);

        if(commandsKeysAndItsTagsInVoiceData.size() > 0)
        {
            String commandKey = commandsKeysAndItsTagsInVoiceData.keySet().iterator().next();

            String voiceDataAfterEntityName = removeTagFromVoiceData(voiceDataWithoutSystemTagAndControllerTag, commandsKeysAndItsTagsInVoiceData.get(commandKey));
            int value = ControllersHelper.canUserSetValueOfThisCommandForController(controller.getType(), commandKey) ? getIntValueFromVoiceData(voiceDataAfterEntityName) : VoiceCommandData.VALUE_UNDEFINED;

            voiceControlCommand = createControlCommand(systemKey, controllerIdentifier, "", -1, -1, commandKey, value);
        }

        Set<VoiceControlCommand> set = new HashSet<>();
        set.add((voiceControlCommand == null ? failedControlCommand(FAIL_CODE_VARIANT_ABSENT) : voiceControlCommand));

        return set;
    }

    /**
     * Resolves a command of one channel, using the channel's only command when no command tag is
     * heard, and passes that flag into the command so the tag grouping can keep the entity open.
     */
    private static LinkedHashSet<VoiceControlCommand> getVoiceControlCommandOfControllerChannel(String systemKey, ControllerIdentifier controllerIdentifier, int channelNumber, String voiceDataWithoutTagOfControllerChannel, String fullVoiceData)
    {
        VoiceControlCommand voiceControlCommand = null;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if(controller == null)
            return createSetWithFailedCommandOnly(FAIL_CODE_VARIANT_ABSENT);

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if(channel == null)
            return createSetWithFailedCommandOnly(FAIL_CODE_VARIANT_ABSENT);

        LinkedHashSet<String> commandsKeysOfChannel = ControllersHelper.getCommandsKeysOfControllerChannelByControllerTypeAndMode(controller, channel);
        Map<String, Set<String>> commandKeyAndItsVoiceTags = VoiceData.getCommandsVoiceTagsOfControllerChannels(controllerIdentifier, channelNumber, commandsKeysOfChannel);

        Map<String, String> commandsKeysAndItsTagsInVoiceData = getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(commandKeyAndItsVoiceTags, voiceDataWithoutTagOfControllerChannel);

        boolean isByDataForSingleCommand = false;

        if( (commandsKeysAndItsTagsInVoiceData.size() == 0) )
        {
            String commandKey = ControllersHelper.getCommandKeyOfChannelIfItIsSingleCommand(controller, channel);

            if( (!commandKey.equals("")) ) {
                commandsKeysAndItsTagsInVoiceData.put(commandKey, "");
                isByDataForSingleCommand = true;
            }
        }


        if(commandsKeysAndItsTagsInVoiceData.size() > 0)
        {
            String commandKey = commandsKeysAndItsTagsInVoiceData.keySet().iterator().next();

            String voiceDataAfterEntityName = removeTagFromVoiceData(voiceDataWithoutTagOfControllerChannel, commandsKeysAndItsTagsInVoiceData.get(commandKey));
            int value = ControllersHelper.canUserSetValueOfThisCommandForControllerChannel(controller.getType(), commandKey, channelNumber) ? getIntValueFromVoiceData(voiceDataAfterEntityName) : VoiceCommandData.VALUE_UNDEFINED;

            voiceControlCommand = createControlCommand(systemKey, controllerIdentifier, "", channelNumber, -1, commandKey, value, isByDataForSingleCommand);
        }

        LinkedHashSet<VoiceControlCommand> set = new LinkedHashSet<>();
        set.add((voiceControlCommand == null ? failedControlCommand(FAIL_CODE_VARIANT_ABSENT) : voiceControlCommand));

        return set;
    }

    /**
     * Resolves a command of one param; the param must still be in the controller's parameter list,
     * and a command tag must be heard.
     */
    private static Set<VoiceControlCommand> getVoiceControlCommandOfControllerParam(String systemKey, ControllerIdentifier controllerIdentifier, int paramNumber, String voiceDataWithoutTagOfControllerParam, String fullVoiceData)
    {
        VoiceControlCommand voiceControlCommand = null;

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if(controller == null)
            return createSetWithFailedCommandOnly(FAIL_CODE_VARIANT_ABSENT);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if(param == null)
            return createSetWithFailedCommandOnly(FAIL_CODE_VARIANT_ABSENT);

        LinkedHashSet<String> commandsKeysOfParam = ControllersHelper.getCommandsKeysOfControllerParamByControllerTypeAndMode(controller, param);
        Map<String, Set<String>> commandKeyAndItsVoiceTags = VoiceData.getCommandsVoiceTagsOfControllerParams(controllerIdentifier, paramNumber, commandsKeysOfParam);

        Map<String, String> commandsKeysAndItsTagsInVoiceData = getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(commandKeyAndItsVoiceTags, voiceDataWithoutTagOfControllerParam);

        if(commandsKeysAndItsTagsInVoiceData.size() > 0)
        {
            String commandKey = commandsKeysAndItsTagsInVoiceData.keySet().iterator().next();

            String voiceDataAfterEntityName = removeTagFromVoiceData(voiceDataWithoutTagOfControllerParam, commandsKeysAndItsTagsInVoiceData.get(commandKey));
            int value = ControllersHelper.canUserSetValueOfThisCommandForControllerParam(controller.getType(), commandKey) ? getIntValueFromVoiceData(voiceDataAfterEntityName) : VoiceCommandData.VALUE_UNDEFINED;

            voiceControlCommand = createControlCommand(systemKey, controllerIdentifier, "", -1, paramNumber, commandKey, value);
        }

        Set<VoiceControlCommand> set = new HashSet<>();
        set.add((voiceControlCommand == null ? failedControlCommand(FAIL_CODE_VARIANT_ABSENT) : voiceControlCommand));

        return set;
    }

    /**
     * Ordered-set twin of createFailedCommandOnly for the set-returning master searches.
     */
    private static LinkedHashSet<VoiceControlCommand> createSetWithFailedCommandOnly(int failCode)
    {
        LinkedHashSet<VoiceControlCommand> set = new LinkedHashSet<>();
        set.add(failedControlCommand(failCode));

        return set;
    }

    /**
     * Any parse failure, such as no number or a number too big for int like 99999999999, gives
     * VoiceCommandData.VALUE_UNDEFINED.
     */
    private static int getIntValueFromVoiceData(String voiceData)
    {
        int value;

        try
        {
            value = Integer.parseInt( getNumberFromVoiceData(voiceData) );
        }
        catch(Exception e) {
            value = VoiceCommandData.VALUE_UNDEFINED;
        }

        return value;
    }

    /**
     * Same parsing as getIntValueFromVoiceData but for the number after a given word, and each
     * failure is logged with the text and word.
     */
    private static int getIntValueFromVoiceDataAfterWord(String voiceData, String word)
    {
        int value;

        try
        {
            value = Integer.parseInt( getNumberFromVoiceDataAfterWord(voiceData, word) );
        }
        catch(Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIntValueFromVoiceDataAfterWord() voiceData = " + voiceData + ", word = " + word + ", Exception = " + e);
            value = VoiceCommandData.VALUE_UNDEFINED;
        }

        return value;
    }

    /**
     * Data built by the full-kit path: the last argument is 4 with a system tag and 3 without, one
     * more than the unique-tag builders, since group or controller, master and command were all
     * matched.
     */
    private static VoiceControlCommand createControlCommand(String systemKey, ControllerIdentifier controllerIdentifier, String controlGroupKey, int channelNumber, int paramNumber, String entityKey, int entityValue)
    {
        VoiceCommandData voiceCommandData = new VoiceCommandData(controllerIdentifier, controlGroupKey, channelNumber, paramNumber, entityKey, entityValue, mSystemTagPresent ? 4 : 3 );
        return new VoiceControlCommand(systemKey, voiceCommandData, FAIL_CODE_UNDEFINED);
    }

    /**
     * Same as the overload above, and also records whether the command was chosen only because the
     * channel has a single command.
     */
    private static VoiceControlCommand createControlCommand(String systemKey, ControllerIdentifier controllerIdentifier, String controlGroupKey, int channelNumber, int paramNumber, String entityKey, int entityValue, boolean isByDataForSingleEntity)
    {
        VoiceCommandData voiceCommandData = new VoiceCommandData(controllerIdentifier, controlGroupKey, channelNumber, paramNumber, entityKey, entityValue, mSystemTagPresent ? 4 : 3 );
        voiceCommandData.setByDataForSingleCommand(isByDataForSingleEntity);
        return new VoiceControlCommand(systemKey, voiceCommandData, FAIL_CODE_UNDEFINED);
    }

    /**
     * Returns at most one entry: the entity owning the tag with the most words found in the text.
     * Example: tags {A: {"light"}, B: {"desk light"}} and text "desk light on": "desk light" is
     * tried first, is found, and gives {B: "desk light"}, so "light" is never reached. A tag
     * shared by two entities goes to the first in the map's iteration order.
     */
    private static LinkedHashMap<String, String> getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTags(Map<String, Set<String>> tagsAndItsKeys, String voiceData)
    {
        voiceData = " " + voiceData + " ";
        LinkedHashMap<String, String> entityKeyWithMaxWordsCountInVoiceData = new LinkedHashMap<>();

        Set<String> allTags = new HashSet<>();

        for(String entityKey : tagsAndItsKeys.keySet())
            allTags.addAll(tagsAndItsKeys.get(entityKey));

        ArrayList<String> sortedTags = StringHelper.sortByWordsCount_ManyWordsFirst(allTags);

        for(String tag : sortedTags)
        {
            // Wrapping the tag in spaces limits the match to whole words.
            if(isEntityInVoiceData( " " + tag + " ", voiceData) == false)
                continue;

            String entityKey = getKeyByValue(tagsAndItsKeys, tag);

            if(!entityKey.equals(""))
            {
                entityKeyWithMaxWordsCountInVoiceData.put(entityKey, tag);
                break;
            }
        }

        return entityKeyWithMaxWordsCountInVoiceData;
    }

    /**
     * Same search as the String-keyed matcher but returns only the tag, so the caller can then
     * find every key that owns it.
     */
    private static String getTagWithMaxWordsCountFromVoiceDataByEntitiesTagsByKeys(Map<String, Set<String>> tagsAndItsKeys, String voiceData)
    {
        voiceData = " " + voiceData + " ";
        String tagWithMaxWordsCountInVoiceData = "";

        Set<String> allTags = new HashSet<>();

        for(String entityKey : tagsAndItsKeys.keySet())
            allTags.addAll(tagsAndItsKeys.get(entityKey));

        ArrayList<String> sortedTags = StringHelper.sortByWordsCount_ManyWordsFirst(allTags);

        for(String tag : sortedTags)
        {
            if(isEntityInVoiceData( " " + tag + " ", voiceData) == false)
                continue;

            String entityKey = getKeyByValue(tagsAndItsKeys, tag);

            if(!entityKey.equals(""))
            {
                tagWithMaxWordsCountInVoiceData = tag;
                break;
            }
        }

        return tagWithMaxWordsCountInVoiceData;
    }

    /**
     * Number-keyed version returning only the tag, used where several channels may share it.
     */
    private static String getTagWithMaxWordsCountFromVoiceDataByEntitiesTagsByNumbers(Map<Integer, Set<String>> tagsAndItsKeys, String voiceData)
    {
        voiceData = " " + voiceData + " ";
        String tagWithMaxWordsCountInVoiceData = "";

        Set<String> allTags = new HashSet<>();

        for(int entityKey : tagsAndItsKeys.keySet())
            allTags.addAll(tagsAndItsKeys.get(entityKey));

        ArrayList<String> sortedTags = StringHelper.sortByWordsCount_ManyWordsFirst(allTags);

        for(String tag : sortedTags)
        {
            if(isEntityInVoiceData( " " + tag + " ", voiceData) == false)
                continue;

            int entityNumber = getNumberByValue(tagsAndItsKeys, tag);

            if(entityNumber != -1)
            {
                tagWithMaxWordsCountInVoiceData = tag;
                break;
            }
        }

        return tagWithMaxWordsCountInVoiceData;
    }



    /**
     * Number-keyed version returning one number and its tag, so a tag shared by several numbers
     * yields only the first.
     */
    private static LinkedHashMap<Integer, String> getEntityKeyWithMaxWordsCountFromVoiceDataByEntitiesTagsByNumbers(Map<Integer, Set<String>> tagsAndItsNumbers, String voiceData)
    {
        voiceData = " " + voiceData + " ";
        LinkedHashMap<Integer, String> entityNumberWithMaxWordsCountInVoiceData = new LinkedHashMap<>();

        Set<String> allTags = new HashSet<>();

        for(int entityNumber : tagsAndItsNumbers.keySet())
            allTags.addAll(tagsAndItsNumbers.get(entityNumber));

        ArrayList<String> sortedTags = StringHelper.sortByWordsCount_ManyWordsFirst(allTags);

        for(String tag : sortedTags)
        {
            if(isEntityInVoiceData( " " + tag + " ", voiceData) == false)
                continue;

            int entityNumber = getNumberByValue(tagsAndItsNumbers, tag);

            if(entityNumber != -1)
            {
                entityNumberWithMaxWordsCountInVoiceData.put(entityNumber, tag);
                break;
            }
        }

        return entityNumberWithMaxWordsCountInVoiceData;
    }

    /**
     * Returns the first key, in the map's iteration order, whose set contains value, or an empty
     * string when none does.
     */
    private static String getKeyByValue(Map<String, Set<String>> tags, String value)
    {
        for(String possibleKey : tags.keySet())
        {
            Set<String> values = tags.get(possibleKey);

            for(String possibleValue : values)
            {
                if(possibleValue.equals(value))
                    return possibleKey;
            }
        }

        return "";
    }

    /**
     * Returns the first number whose set contains value, or -1 when none does.
     */
    private static int getNumberByValue(Map<Integer, Set<String>> tags, String value)
    {
        for(int possibleNumber : tags.keySet())
        {
            Set<String> values = tags.get(possibleNumber);

            for(String possibleValue : values)
            {
                if(possibleValue.equals(value))
                    return possibleNumber;
            }
        }

        return -1;
    }


    /**
     * Both sides go through the same Converter normalisation before the whole-word test, so
     * spacing differences in the phrase do not block a match; " lamp " is still not found in "
     * lamps on ".
     */
    private static boolean isEntityInVoiceData(String entity, String voiceData)
    {
        entity = " " + Converter.removeManySpacesAndSpacesBetweenWordAndNumber(entity) + " ";
        voiceData = " " + Converter.removeManySpacesAndSpacesBetweenWordAndNumber(voiceData) + " ";

        return voiceData.contains(entity);
    }

    /**
     * Compares two names after both are put through VoiceTagFormatter, so names that differ only
     * in what the formatter changes count as equal.
     */
    public static boolean isRightEntity(String entityName1, String entityName2)
    {
        entityName1 = VoiceTagFormatter.formatVoiceTag(entityName1);
        entityName2 = VoiceTagFormatter.formatVoiceTag(entityName2);

        return entityName2.equals(entityName1);
    }

    /**
     * Both sides are padded so the word must stand alone; for " set 22 degrees " and "set" the
     * text after the word gives "22".
     */
    private static String getNumberFromVoiceDataAfterWord(String voiceData, String word)
    {
        voiceData = " " + voiceData + " ";
        word = " " + word + " ";

        String voiceDataPartAfterWord = StringHelper.getPartOfStringAfterSubstring(voiceData, word);

        return StringHelper.getFirstNumberDataFromString(voiceDataPartAfterWord);
    }

    private static String getNumberFromVoiceData(String voiceData)
    {
        String tmpVoiceData = StringHelper.getFirstNumberDataFromString(voiceData);
        return tmpVoiceData;
    }

    /**
     * Pads the text and replaces every whole-word occurrence of the tag with one space; the result
     * keeps a leading and trailing space, which later whole-word tests rely on.
     */
    private static String removeTagFromVoiceData(String voiceData, String entityTag)
    {
        return (" " + voiceData + " ").replace(" " + entityTag + " ", " ");
    }

    /**
     * Only the one rule set is applied; a new set is returned on each call.
     */
    public static Set<String> getDerivativeTags(String tag)
    {
        Set<String> derivativeTags = getDerivativeTags_RU(tag);

        return derivativeTags;
    }

    private static Set<String> getDerivativeTags_RU(String tag)
    {
        Set<String> derivativeTags = new HashSet<>();

        derivativeTags.addAll( getDerivativeTags_RU_ending_AtoUandAyaToUyu(tag) );

        return derivativeTags;
    }



    /**
     * Tags under 3 characters get no derivatives. Each word is rewritten inside a copy of the
     * whole tag, and the result holds at most one tag: the fully rewritten one, and only if it
     * differs from the input.
     */
    private static Set<String> getDerivativeTags_RU_ending_AtoUandAyaToUyu(String tag)
    {
        // Words ending in "\u0430" get "\u0443", words ending in "\u0430\u044f" get "\u0443\u044e"
        Set<String> derivativeTags = new HashSet<>();

        if(tag.length() < 3)
            return derivativeTags;

        String[] currentTagWords = StringHelper.getWords(tag);
        String derivativeTag = tag;
        String tmpTag;

        for(String word : currentTagWords)
        {
            tmpTag = word;

            char lastChar = tmpTag.charAt(tmpTag.length() - 1);

            if(lastChar == '\u0430')
            {
                tmpTag = tmpTag.substring(0, (tmpTag.length() - 1)) + "\u0443";
                derivativeTag = derivativeTag.replace(word, tmpTag);
            }

            // A word ending in the two-character suffix does not end in the single character
            // tested above, so tmpTag is still the unchanged word here. The length test leaves a
            // word made of the suffix alone unchanged.
            if( (word.length() > 2) && ( word.lastIndexOf("\u0430\u044f") == (word.length() - 2)) )
            {
                tmpTag = tmpTag.substring(0, (tmpTag.length() - 2)) + "\u0443\u044e";
                derivativeTag = derivativeTag.replace(word, tmpTag);
            }
        }

        if(!tag.equals(derivativeTag))
            derivativeTags.add(derivativeTag);

        return derivativeTags;
    }

    /**
     * Maps a fail code to a localised message from the app's string resources; FAIL_CODE_UNDEFINED
     * and any unknown code get the common message.
     */
    public static String getFailDescription(int failCode)
    {
        switch(failCode)
        {
            case FAIL_CODE_VARIANT_ABSENT:
                return AppCore.getContext().getString(R.string.voice_error_message_variant_absent);

            case FAIL_CODE_SEVERAL_VARIANTS:
                return AppCore.getContext().getString(R.string.voice_error_message_several_variants);

            default:
                return getFailDescription_Common();
        }
    }

    /**
     * The common message used for codes without a specific text; it needs AppCore's context to be
     * available.
     */
    public static String getFailDescription_Common()
    {
        return AppCore.getContext().getString(R.string.voice_error_message);
    }
}
