package com.mivolin.core_1msmartphone.model.config.pack;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.ConfigManager;
import com.mivolin.core_1msmartphone.model.config.pack.notifications.NotificationPacker;
import com.mivolin.core_1msmartphone.model.config.pack.notifications.NotificationPacketData;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioCommand;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioState;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseParamType;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseType;
import com.mivolin.core_1msmartphone.model.config.scenarioconstant.ScenarioConstant;
import com.mivolin.core_1msmartphone.model.config.scenarioconstant.ScenarioConstantManager;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateManager;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterConditionType;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterHelper;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterManager;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterStatus;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelay;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelayManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationManager;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimer;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerState;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.model.protocols.CRC16;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no packing state between calls other than the listener: each pack call builds its key
 * lists, position maps and StepsDataContainer locally and passes them down explicitly, so calls
 * don't affect each other through fields.
 */
public class ConfigPacker {

    /**
     * Limits compared in checkConfigLength against the summed lengths of the timer, counter,
     * scenario and step groups; getMaxLengthOfConfigForController picks one by firmware version,
     * with 512 as the fallback.
     */
    private static final int MAX_LENGTH_OF_CONFIG_FOR_CONTROLLER_512 = 512;
    private static final int MAX_LENGTH_OF_CONFIG_FOR_CONTROLLER_1024 = 1024;
    private static final int MAX_LENGTH_OF_CONFIG_FOR_CONTROLLER_1536 = 1536;
    private static final int MAX_LENGTH_OF_CONFIG_FOR_CONTROLLER_2048 = 2048;

    /**
     * TAG goes to console debug output through printDebugLogToConsole, while TAG_LOG prefixes
     * every entry written to the app log through addLog.
     */
    private final String TAG = "1m_csConfigPacker";
    private final String TAG_LOG = "csConfigPacker ";

    /**
     * The listener may be null; both notify methods check it before calling.
     */
    public ConfigPacker(IConfigPackerListener listener) {
        mListener = listener;
    }

    /**
     * Receives per-step failure reports only when a pack call asks for them through its
     * needToIncludeEmptyScenariosData flag; when it is null, the failure entries in the app log
     * and the Crashlytics reports made by the step loops still happen.
     */
    private IConfigPackerListener mListener;

    /**
     * Both callbacks receive the scenario title from ScenarioManager and the step number counted
     * from 1 (ScenarioStep.getNumber() plus one), or two empty strings when the step is unknown.
     */
    public interface IConfigPackerListener {
        /**
         * Sent when packing a step produced no records at all, or a null or empty record among
         * them.
         */
        void notifyPackStepFailed(String scenarioTitle, String stepNumber);

        /**
         * Sent when the then/else jump distances of a clause step could not be written into its
         * records.
         */
        void notifyPackStepClauseFailed(String scenarioTitle, String stepNumber);
    }

    /**
     * Builds an image whose only non-empty group is settings (time zone offset and sunrise/sunset
     * data), so every other header pointer is 0 and no step or scenario group is present; the
     * image is split into blocks of at most 1024 bytes and returned as a single-entry map keyed by
     * the controller given.
     */
    public Map<ControllerIdentifier, ArrayList<byte[]>> createEmptyConfigForController(String systemKey, ControllerIdentifier controllerIdentifier) {
        byte[] groupUse = new byte[0];
        byte[] groupChange = new byte[0];
        byte[] groupTimers = new byte[0];
        byte[] groupCounters = new byte[0];
        byte[] groupSteps = new byte[0];
        byte[] groupScenarios = new byte[0];
        byte[] groupNotifications = new byte[0];
        byte[] groupSettings = createGroupSettings(systemKey);
        byte[] config = createConfig(groupUse, groupChange, groupTimers, groupCounters, groupSteps,
                                groupScenarios, groupNotifications, groupSettings);

        ArrayList<byte[]> dataBlocksOfConfig = CollectionHelper.getBlocksOfByteArray(config, 1024);
        Map<ControllerIdentifier, ArrayList<byte[]>> dataBlocksOfConfigByControllerIdentifiers = new HashMap<>();
        dataBlocksOfConfigByControllerIdentifiers.put(controllerIdentifier, dataBlocksOfConfig);

        return dataBlocksOfConfigByControllerIdentifiers;
    }

    /**
     * Builds one unsplit image for the whole system using the all-controllers identifier, so
     * actions and notifications of every controller are kept. Timers and counters are packed
     * before steps because step records use a timer's or counter's index in timersKeysInConfig and
     * countersKeysInConfig; steps are packed before the scenario group because it reads first-step
     * numbers and counts from the StepsDataContainer. A scenario whose step fails loses its
     * first-step entry, and one whose clause can't be patched has its records removed; the
     * scenario group then carries the empty placeholder record for it.
     */
    public byte[] packFullConfigForSystemWithoutFailedScenarios(String systemKey,
                                               ArrayList<String> notBlockedScenariosKeysOfSystem,
                                               boolean needToIncludeEmptyScenariosData,
                                               List<String> notificationsKeysOfSystem
                                               ) throws PackConfigException {
        // The use group lists MACs of controllers that the scenarios' actions and notifications
        // address; action and notification records store a controller's position in this list as
        // its number.
        byte[] groupUse = createGroupUseForAllControllers(notBlockedScenariosKeysOfSystem);
        // The change group lists MACs of controllers referenced in clauses; clause and counter
        // records store a controller's position in this list as its number.
        byte[] groupChange = createGroupChangeForAllControllers(notBlockedScenariosKeysOfSystem);
        // Filled in packing order, so a timer's index in this list is the timer number that clause
        // records carry; a timer that couldn't be packed is left out and has no number.
        ArrayList<String> timersKeysInConfig = new ArrayList<>();
        byte[] groupTimers = createGroupTimersAndFillTimersKeysInConfig(notBlockedScenariosKeysOfSystem, timersKeysInConfig);

        // Counters work the same way; the change group and the scenario list are also passed so
        // counter records can name controllers and scenarios by their numbers in this image, and
        // the scenario list here serves as the scenario numbering too.
        ArrayList<String> countersKeysInConfig = new ArrayList<>();
        byte[] groupCounters = createGroupCountersAndFillCountersKeysInConfig(notBlockedScenariosKeysOfSystem, countersKeysInConfig, groupChange,
                notBlockedScenariosKeysOfSystem, ControllerIdentifierUtils.createIdentifierForConfigAllControllers());

        // Notification steps take their index from notificationsKeysOfSystem as given, because no
        // notification group is built in the system-wide image.
        StepsDataContainer stepsDataContainer = createGroupStepsForAllControllers(groupChange, groupUse, timersKeysInConfig, countersKeysInConfig,
                notBlockedScenariosKeysOfSystem, needToIncludeEmptyScenariosData, notificationsKeysOfSystem);
        byte[] groupSteps = stepsDataContainer.packedData;

        // includeEmptyScenariosData true keeps a placeholder record for every scenario without
        // placed steps; includeEmptyData false selects 5-byte scenario records with a 2-byte step
        // count, which matches the 2-byte steps count written by
        // createGroupStepsForAllControllers.
        byte[] groupScenarios = createGroupScenarios(notBlockedScenariosKeysOfSystem, stepsDataContainer, true, false);
        // The system-wide image has no notification group, so createConfig writes a 0 pointer for
        // it.
        byte[] groupNotifications = new byte[0];
        byte[] groupSettings = createGroupSettings(systemKey);

        // Argument order differs from byte order: createConfig lays the groups out as timers,
        // counters, scenarios, steps, use, change, notifications, settings.
        byte[] config = createConfig(groupUse, groupChange, groupTimers, groupCounters, groupSteps,
                        groupScenarios, groupNotifications, groupSettings);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "packFullConfigForSystemWithoutFailedScenarios() " +
                "config.length = " + config.length);
        return config;
    }

    /**
     * Returns the system image without its first 8 bytes, the config version that createConfig
     * fills from System.currentTimeMillis(), and without its final 2 CRC bytes, so the packing
     * time is no longer part of the result. A 120-byte image gives 110 bytes copied from offset 8.
     * The length field and group pointers left in the copied header still describe the full image.
     * Passing needToIncludeEmptyScenariosData as false keeps step failures from reaching the
     * listener.
     */
    public byte[] packFullConfigForSystemWithoutTimeAtHeaderAndCrc(String systemKey,
                                                                       ArrayList<String> notBlockedScenariosKeysOfSystem,
                                                                       List<String> notificationsKeysOfSystem
                                                                       ) throws PackConfigException {
        byte[] fullConfigData = packFullConfigForSystemWithoutFailedScenarios(systemKey,
                notBlockedScenariosKeysOfSystem, false,
                notificationsKeysOfSystem);

        // 8 bytes of config version (time) at the header start, 2 bytes of crc at the end
        int lengthOfConfigDataWithoutTimeAtHeaderAndCrc = fullConfigData.length - 8 - 2;
        byte[] fullConfigDataWithoutTimeAtHeaderAndCrc = new byte[lengthOfConfigDataWithoutTimeAtHeaderAndCrc];

        System.arraycopy(fullConfigData, 8, fullConfigDataWithoutTimeAtHeaderAndCrc,
                0, fullConfigDataWithoutTimeAtHeaderAndCrc.length);

        return fullConfigDataWithoutTimeAtHeaderAndCrc;
    }

    /**
     * Collects, from ScenarioManager, the controllers that actions and notifications of all given
     * scenarios address and packs their MACs with packControllersMacs; no controllers gives an
     * empty array and therefore a 0 header pointer.
     */
    private byte[] createGroupUseForAllControllers(Collection<String> scenariosKeys) {
        LinkedHashSet<ControllerIdentifier> controllersIdentifiersOfActions = ScenarioManager.getInstance().
                getAllControllersIdentifiersOfActionsAndNotificationsForAllControllers(scenariosKeys);
        Set<String> macs = ControllersManager.getInstance().getMacsByControllersIdentifiers(controllersIdentifiersOfActions);
        return packControllersMacs(macs);
    }

    /**
     * Same packing for the controllers ScenarioManager reports as used in clauses of the given
     * scenarios; the resulting order is the numbering clause and counter records use.
     */
    private byte[] createGroupChangeForAllControllers(Collection<String> scenariosKeys) {
        LinkedHashSet<ControllerIdentifier> controllersIdentifiersWhereChangeMobileConnectedHomeNetwork = ScenarioManager.getInstance().
                getAllControllersIdsInDbUsedInClausesOfActionsAndNotificationsForAllControllers(scenariosKeys);
        Set<String> macs = ControllersManager.getInstance().getMacsByControllersIdentifiers(controllersIdentifiersWhereChangeMobileConnectedHomeNetwork);
        return packControllersMacs(macs);
    }

    /**
     * Packs the steps of every scenario into one flat list of 10-byte records, whose list index is
     * the step number stored in the scenario group. While placing records it notes, per clause,
     * where its first record sits and how many records it has, and, per end-if and else target
     * step, where that step's last record sits. Once every scenario is placed,
     * fillClausesStepsCounts turns these positions into the jump distances patched into each
     * clause record; the patch has to wait until no record can move any more.
     */
    private StepsDataContainer createGroupStepsForAllControllers(byte[] groupChange,
                                                                    byte[] groupUse,
                                                                    ArrayList<String> timersKeys,
                                                                    ArrayList<String> countersKeys,
                                                                    ArrayList<String> scenariosKeys,
                                                                    boolean needToIncludeEmptyScenariosData,
                                                                    List<String> notificationsKeys
                                                                    ) throws PackConfigException {
        StepsDataContainer stepsDataContainer = new StepsDataContainer();
        ArrayList<byte[]> allPackedSteps = new ArrayList<>();

        // Clause key mapped to the key of the step its branch ends at; addKeysOfElseSteps sets
        // this to the scenario's highest-numbered step.
        LinkedHashMap<String, String> endIfClausesKeysAndStepEndIfKeys = new LinkedHashMap<>();
        // Clause key mapped to the list index of the clause step's first record.
        LinkedHashMap<String, Integer> clausesNumbersInConfigByClausesKeys = new LinkedHashMap<>(); // number of clause step
        // Clause key mapped to the number of records its step produced; a compound clause produces
        // one record per simple clause.
        LinkedHashMap<String, Integer> packedDataLengthsByClauseStepKeys = new LinkedHashMap<>();

        // Target step key mapped to the index of its last record; seeded with -1 by
        // addKeysOfElseSteps so that the step loop can recognise target steps with containsKey.
        LinkedHashMap<String, Integer> endIfStepsNumbersInConfigByStepEndIfKeys = new LinkedHashMap<>();

        // Clause key mapped to the key of its else step; only clauses with a non-empty else key
        // get an entry.
        LinkedHashMap<String, String> elseClausesKeysAndStepElseKeys = new LinkedHashMap<>();
        // Else step key mapped to the index of its last record, seeded with -1 in the same way as
        // the end-if map.
        LinkedHashMap<String, Integer> elseStepsNumbersInConfigByStepElseKeys = new LinkedHashMap<>();

        for (String curScenarioKey : scenariosKeys) {
            LinkedHashSet<ScenarioStep> stepsOfScenarios = ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(curScenarioKey);

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupStepsForAllControllers() curScenarioKey = " + curScenarioKey
                + ", stepsOfScenarios.size = " + stepsOfScenarios.size());

            // A scenario without steps gets neither a first-step number nor a step count, so the
            // scenario group later treats it as empty.
            if (stepsOfScenarios.size() == 0) continue;

            // Steps come sorted by number, so records are placed in step order and the last record
            // appended belongs to the scenario's final step.
            LinkedHashSet<ScenarioStep> steps = ScenarioStepManager.getInstance().getAllStepsOfScenarioSortedByNumbers(curScenarioKey);

            ArrayList<byte[]> allPackedStepsOfScenario = new ArrayList<>();

            if (steps.size() > 0) {
                // Seeding must come before the step loop, since the loop records positions only
                // for step keys already present in the end-if and else maps.
                addKeysOfElseSteps(endIfClausesKeysAndStepEndIfKeys,
                                    endIfStepsNumbersInConfigByStepEndIfKeys,
                                    elseClausesKeysAndStepElseKeys,
                                    elseStepsNumbersInConfigByStepElseKeys, steps);

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupStepsForAllControllers() " +
                        "endIfClauseStepsKeys = " + endIfClausesKeysAndStepEndIfKeys + ", " +
                        "endIfStepsNumbersInConfig = " + endIfStepsNumbersInConfigByStepEndIfKeys + ", " +
                        "steps = " + steps);

                // The scenario's first record follows all records of earlier scenarios; if two
                // earlier scenarios produced 4 and 6 records, this one starts at 10.
                int firstStepNumberInConfig = allPackedSteps.size();  // number of step in config
                stepsDataContainer.firstStepNumbersByScenarioKeys.put(curScenarioKey, firstStepNumberInConfig);

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupStepsForAllControllers() " +
                        "curScenarioKey = " + curScenarioKey + ", steps.size = " + steps.size());

                // Tracks the last record actually appended, so the last-step bit can be set on it
                // once the loop ends.
                byte[] packedDataOfLastStep = null;
                for (ScenarioStep curStep : steps) {
                    // Index the step's first record will take: records of earlier scenarios plus
                    // records already collected for this scenario.
                    int curStepNumberInConfig = allPackedSteps.size() + allPackedStepsOfScenario.size();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupStepsForAllControllers() " +
                            "curStep.getKey() = " + curStep.getKey() + ", " +
                            "dataType = " + curStep.getDataType() + ", dataKey = " + curStep.getDataKey());
                    // The all-controllers identifier makes packStep keep actions and notifications
                    // of every controller; includeEmptyData false skips the firmware check for
                    // mobile-MAC clauses.
                    ArrayList<byte[]> allPackedDataOfStep = packStep(curStep, groupChange, groupUse, timersKeys, countersKeys,
                                    scenariosKeys,
                                    ControllerIdentifierUtils.createIdentifierForConfigAllControllers(),
                                    notificationsKeys, false);
                    // Index of the step's last record: a step packed into 3 records starting at 12
                    // ends at 14. A step that produced no records gives one less than its start.
                    int stepNumberInConfig = curStepNumberInConfig + allPackedDataOfStep.size() - 1;

                    // A clause step is tracked by its first record, because patching walks every
                    // record of a compound clause from there; end-if and else targets are tracked
                    // by their last record. A step that is both a clause and a target is recorded
                    // only as a clause.
                    if (curStep.getDataType() == 1) {
                        clausesNumbersInConfigByClausesKeys.put(curStep.getDataKey(), curStepNumberInConfig);
                    }
                    else if (endIfStepsNumbersInConfigByStepEndIfKeys.containsKey(curStep.getKey())) {
                        endIfStepsNumbersInConfigByStepEndIfKeys.put(curStep.getKey(), stepNumberInConfig);
                    } else if (elseStepsNumbersInConfigByStepElseKeys.containsKey(curStep.getKey())) {
                        elseStepsNumbersInConfigByStepElseKeys.put(curStep.getKey(), stepNumberInConfig);
                    }

                    // fillClauseStepsDeltas patches exactly this many records, starting at the
                    // clause's first index.
                    if (curStep.getDataType() == 1) {
                        packedDataLengthsByClauseStepKeys.put(curStep.getDataKey(), allPackedDataOfStep.size());
                    }

                    // The step passes only if it has records and none is null or empty; of those,
                    // only records of exactly 10 bytes are appended, which is the only length
                    // packStep builds.
                    if (verifyStepPackSuccess(allPackedDataOfStep, curStep,
                                    needToIncludeEmptyScenariosData)) {
                        for (byte[] packedStep : allPackedDataOfStep) {
                            if (packedStep == null || packedStep.length != 10) continue;
                            allPackedStepsOfScenario.add(packedStep);
                            packedDataOfLastStep = packedStep;
                        }
                    } else {
                        // On failure the scenario loses its first-step number and its remaining
                        // steps are not packed. Records already collected for it are still
                        // appended and counted below, while the scenario group, lacking a
                        // first-step number, gives the scenario a placeholder record.
                        String failMessage = "failed pack step, stepDataType = " + curStep.getDataType() + ", stepNumber = " + curStep.getNumber();
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupStepsForAllControllers() " +
                                            "RETURN, " + failMessage);
                        Throwable e = new Throwable(failMessage);
                        FirebaseCrashlytics.getInstance().recordException(e);

                        stepsDataContainer.firstStepNumbersByScenarioKeys.remove(curScenarioKey);
                        break;
                    }
                }

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupStepsForAllControllers() " +
                                    "after endIfClauseStepsKeys = " + endIfClausesKeysAndStepEndIfKeys + ", " +
                                    "endIfStepsNumbersInConfig = " + endIfStepsNumbersInConfigByStepEndIfKeys + ", " +
                                    "elseClauseStepsKeys = " + elseClausesKeysAndStepElseKeys + ", " +
                                    "elseStepsNumbersInConfig = " + elseStepsNumbersInConfigByStepElseKeys + ", " +
                                    "clauseStepsNumbersInConfig = " + clausesNumbersInConfigByClausesKeys);

                // Sets the last-step bit on the scenario's final record; nothing happens when no
                // record was appended.
                setStepTypeAsLast(packedDataOfLastStep);
            }
            // Counts records, not steps, since one step can expand into several records; the
            // scenario group stores this as the scenario's step count.
            stepsDataContainer.stepsCountByScenarioKeys.put(curScenarioKey, allPackedStepsOfScenario.size());
            allPackedSteps.addAll(allPackedStepsOfScenario);
        }

        // Runs after every scenario is placed, because jump distances are differences between
        // final list indices. includeEmptyData true here, so a clause whose then and else
        // distances both come out 0 is still accepted.
        LinkedHashSet<String> failedClausesKeys = fillClausesStepsCounts(endIfClausesKeysAndStepEndIfKeys, clausesNumbersInConfigByClausesKeys,
                endIfStepsNumbersInConfigByStepEndIfKeys, elseClausesKeysAndStepElseKeys, elseStepsNumbersInConfigByStepElseKeys,
                packedDataLengthsByClauseStepKeys, allPackedSteps, true,
                needToIncludeEmptyScenariosData);
        // Each failed clause cuts its whole scenario out of the list and shifts the first-step
        // numbers of later scenarios down.
        if (failedClausesKeys.size() > 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupStepsForAllControllers() failed fillClausesStepsCounts()");
            Throwable e = new Throwable("failed fillClausesStepsCounts()");
            FirebaseCrashlytics.getInstance().recordException(e);

            allPackedSteps = removeStepsOfScenariosWithFailedClausesFromPackedSteps(stepsDataContainer,
                    failedClausesKeys, allPackedSteps);
        }

        // Record count after any removals.
        stepsDataContainer.stepsCount = allPackedSteps.size();

        // false writes the record count into the group as a 2-byte field.
        fillPacketDataOfStepsToStepsDataContainer(allPackedSteps, stepsDataContainer, false);

        return stepsDataContainer;
    }

    /**
     * Packs a separate image for each controller that the scenarios' actions or notifications
     * address, skipping identifiers with no controller in controllersList. Each controller gets
     * its image blocks and a notification packet. A PackConfigException is recorded under the
     * exception's identifier with its cause code (this class throws 0 for an oversized image and 3
     * for firmware lacking the mobile-connected command) and packing continues with the next
     * controller, which then has no entry in the block or notification maps. Failures reach the
     * listener only when includeEmptyScenarios is true.
     */
    public ConfigPackedDataOfControllers packConfigForControllersWithActionAndNotificationsOnly(
                                        String systemKey,
                                        Collection<String> scenariosKeys,
                                        Set<Controller> controllersList,
                                        boolean includeEmptyScenarios) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "packConfigForControllersWithActionAndNotificationsOnly() start");
        Map<ControllerIdentifier, ArrayList<byte[]>> dataBlocksOfConfigByControllerIdentifiers = new HashMap<>();

        Set<ControllerIdentifier> curControllersIdentifiers = ScenarioManager.getInstance()
                .getAllControllersIdentifiersOfScenariosActionsAndNotifications(scenariosKeys);
        LinkedHashMap<ControllerIdentifier, Integer> exceptionCauseCodesByControllersIdentifiers = new LinkedHashMap<>();
        LinkedHashMap<ControllerIdentifier, NotificationPacketData> controllersDataOfNotifications = new LinkedHashMap<>();

        for (ControllerIdentifier curControllerIdentifier : curControllersIdentifiers) {
            // Controllers absent from the caller's list get no entry in any of the three result
            // maps.
            Controller curControllerOfList = ControllersHelper.getControllerByIdentifier(controllersList, curControllerIdentifier);

            if (curControllerOfList == null) continue;

            try {
                ArrayList<byte[]> dataBlocksOfPackedConfig = packConfigForController(systemKey,
                        curControllerIdentifier,
                        scenariosKeys, includeEmptyScenarios);
                dataBlocksOfConfigByControllerIdentifiers.put(curControllerIdentifier,
                        dataBlocksOfPackedConfig);

                // The notification packet is also returned next to the blocks, keyed by the same
                // identifier.
                NotificationPacketData notificationPacketData = NotificationPacker.packNotificationsForController(scenariosKeys,
                        curControllerIdentifier);

                controllersDataOfNotifications.put(curControllerIdentifier, notificationPacketData);
            } catch (PackConfigException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "packConfigForControllersWithActionAndNotificationsOnly() " +
                        "PackConfigException");
                exceptionCauseCodesByControllersIdentifiers.put(e.getControllerIdentifier(), e.getCauseCode());
            }
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "packConfigForControllersWithActionAndNotificationsOnly() finish");
        return new ConfigPackedDataOfControllers(dataBlocksOfConfigByControllerIdentifiers, controllersDataOfNotifications,
                exceptionCauseCodesByControllersIdentifiers);
    }

    /**
     * Builds one controller's image. Its scenarios are sorted, and a scenario's index in that
     * sorted list is the scenario number used in clause and counter records and the order of the
     * scenario group. The size check runs after the timer, counter, step and scenario groups exist
     * but before the settings group is built; on success the image is split into blocks of at most
     * 1024 bytes.
     */
    private ArrayList<byte[]> packConfigForController(String systemKey,
                                                     ControllerIdentifier controllerIdentifier,
                                                     Collection<String> notBlockedScenariosKeys,
                                                     boolean needToIncludeEmptyScenariosData
                                                     ) throws PackConfigException {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "packConfigForController() start controllerIdentifier = " +
                controllerIdentifier);

        // Only scenarios that involve this controller, taken from the not-blocked ones.
        ArrayList<String> scenariosOfCurControllerWithoutSorting = ScenarioManager.getInstance().getScenariosOfController(controllerIdentifier,
                notBlockedScenariosKeys);

        ArrayList<String> scenariosKeysOfCurController = ScenarioManager.getInstance().sortScenariosKeys(scenariosOfCurControllerWithoutSorting);

        // With an empty use group, getControllerNumberInConfig finds no entries and returns -1, so
        // action and notification records in this image carry -1 as their controller number.
        byte[] groupUse = new byte[0];
        // Clause and counter records of this image find controllers by position in this change
        // group.
        byte[] groupChange = createGroupChange(controllerIdentifier, notBlockedScenariosKeys);

        ArrayList<String> timersKeysInConfig = new ArrayList<>();
        // Timers are collected from all not-blocked scenarios, not only this controller's.
        byte[] groupTimers = createGroupTimersAndFillTimersKeysInConfig(notBlockedScenariosKeys, timersKeysInConfig);

        ArrayList<String> countersKeysInConfig = new ArrayList<>();
        // Counter records number scenarios by their position in scenariosKeysOfCurController,
        // matching the scenario group of this image.
        byte[] groupCounters = createGroupCountersAndFillCountersKeysInConfig(notBlockedScenariosKeys, countersKeysInConfig,
                groupChange, scenariosKeysOfCurController,
                controllerIdentifier);

        // Packed before the steps because notification step records store the notification's index
        // in notificationPacketData.notificationsKeys.
        NotificationPacketData notificationPacketData = NotificationPacker.packNotificationsForController(notBlockedScenariosKeys, controllerIdentifier);

        StepsDataContainer stepsDataContainer = createGroupSteps(controllerIdentifier, groupChange, groupUse, timersKeysInConfig,
                                    countersKeysInConfig, scenariosKeysOfCurController,
                                    needToIncludeEmptyScenariosData, notificationPacketData.notificationsKeys);

        // includeEmptyScenariosData false leaves scenarios without placed steps out of the group;
        // includeEmptyData true selects 4-byte records with a 1-byte step count, matching the
        // 1-byte steps count written by createGroupSteps.
        byte[] groupScenarios = createGroupScenarios(scenariosKeysOfCurController, stepsDataContainer,
                                                        false, true);

        // Only the timer, counter, scenario and step groups count toward the firmware limit;
        // header, use, change, notification and settings groups and the CRC are not added.
        checkConfigLength(controllerIdentifier, groupTimers.length, groupCounters.length,
                groupScenarios.length, stepsDataContainer.packedData.length);

        byte[] groupSettings = createGroupSettings(systemKey);
        byte[] groupNotifications = notificationPacketData.packedDataNotifications;

        byte[] dataOfConfig = createConfig(groupUse, groupChange, groupTimers, groupCounters, stepsDataContainer.packedData,
                            groupScenarios, groupNotifications, groupSettings);

        ArrayList<byte[]> blocksDataOfConfig = CollectionHelper.getBlocksOfByteArray(dataOfConfig, 1024);

        return blocksDataOfConfig;
    }

    /**
     * Throws with cause code 0 when the four group lengths together exceed the controller's limit;
     * timers 17 + counters 21 + scenarios 9 + steps 502 = 549 fails against a limit of 512 and
     * passes against 1024.
     */
    private void checkConfigLength(ControllerIdentifier controllerIdentifier,
                                   int lengthOfGroupTimers,
                                   int lengthOfGroupCounters,
                                   int lengthOfGroupScenarios,
                                   int lengthOfGroupSteps) throws PackConfigException {
        int sumLength = lengthOfGroupTimers + lengthOfGroupCounters + lengthOfGroupScenarios + lengthOfGroupSteps;
        int maxLength = getMaxLengthOfConfigForController(controllerIdentifier);

        if (sumLength > maxLength) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkConfigLength() " +
                                "throw new PackConfigException(), " +
                                "controllerIdentifier = " + controllerIdentifier + ", " +
                                "maxLength = " + maxLength + ", sumLength = " + sumLength + ", lengthOfGroupTimers = " + lengthOfGroupTimers + ", " +
                                "lengthOfGroupCounters = " + lengthOfGroupCounters + ", lengthOfGroupScenarios = " + lengthOfGroupScenarios + ", " +
                                "lengthOfGroupSteps = " + lengthOfGroupSteps);
            throw new PackConfigException(controllerIdentifier, 0);
        }
    }

    /**
     * Tests the largest size first; an unknown controller, or firmware that matches none of the
     * checks, gets 512.
     */
    private int getMaxLengthOfConfigForController(ControllerIdentifier controllerIdentifier) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return MAX_LENGTH_OF_CONFIG_FOR_CONTROLLER_512;

        if (FirmwareHelper.isFirmwareWithConfigSize2048(controller.getFirmwareVersion())) {
            return MAX_LENGTH_OF_CONFIG_FOR_CONTROLLER_2048;
        } else if (FirmwareHelper.isFirmwareWithConfigSize1536(controller.getFirmwareVersion())) {
            return MAX_LENGTH_OF_CONFIG_FOR_CONTROLLER_1536;
        } else if (FirmwareHelper.isFirmwareWithConfigSize1024(controller.getFirmwareVersion())) {
            return MAX_LENGTH_OF_CONFIG_FOR_CONTROLLER_1024;
        } else {
            return MAX_LENGTH_OF_CONFIG_FOR_CONTROLLER_512;
        }
    }

    /**
     * Collects from ScenarioManager the controllers of actions and notifications reached through
     * the given controller's clauses and packs their MACs in packControllersMacs layout.
     */
    private byte[] createGroupUse(ControllerIdentifier controllerIdentifier, Collection<String> scenariosKeys) {
        LinkedHashSet<ControllerIdentifier> controllersIdentifiersOfActions = ScenarioManager.getInstance().
                getControllersIdentifiersOfAllActionsAndNotificationsInClausesOfController(controllerIdentifier, scenariosKeys);

        Set<String> macs = ControllersManager.getInstance().getMacsByControllersIdentifiers(controllersIdentifiersOfActions);
        return packControllersMacs(macs);
    }

    /**
     * Collects the controllers ScenarioManager reports as used in clauses of the given
     * controller's scenarios and packs their MACs; their order becomes the controller numbering of
     * clause and counter records.
     */
    private byte[] createGroupChange(ControllerIdentifier controllerIdentifier, Collection<String> scenariosKeys) {
        LinkedHashSet<ControllerIdentifier> controllersIdentifiersWhereChangeMobileConnectedHomeNetwork = ScenarioManager.getInstance().
                getAllControllersIdentifiersUsedInClausesOfActionsAndNotificationsOfController(controllerIdentifier, scenariosKeys);

        Set<String> macs = ControllersManager.getInstance().getMacsByControllersIdentifiers(controllersIdentifiersWhereChangeMobileConnectedHomeNetwork);
        return packControllersMacs(macs);
    }

    /**
     * Layout is one count byte, then 7 bytes per controller: a zero byte followed by the 6 MAC
     * bytes. Two MACs give 15 bytes, count 2 at offset 0 and the MACs at 2..7 and 9..14. Order
     * follows the set's iteration order, which getControllerNumberInConfig relies on for
     * numbering. The count keeps only its low 8 bits.
     */
    private byte[] packControllersMacs(Set<String> macs) {
        if (macs.size() == 0) return new byte[0];

        // count byte, then 7 bytes per controller: zero byte and 6 bytes of mac
        int lengthOfPacketData = macs.size() * 7 + 1;
        int countOfMacs = macs.size();
        byte[] packetData = new byte[lengthOfPacketData];
        packetData[0] = (byte)countOfMacs;

        int packetDataEmptyIndex = 1;

        for (String mac : macs) {
            packetData[packetDataEmptyIndex] = (byte)0;
            packetDataEmptyIndex++;

            // Only the first 6 bytes of the converted MAC are copied; a conversion shorter than 6
            // bytes makes arraycopy throw.
            byte[] packedMac = Converter.getByteArrayFromHexString(mac);
            System.arraycopy(packedMac, 0, packetData, packetDataEmptyIndex, 6);
            packetDataEmptyIndex += 6;
        }

        return packetData;
    }

    /**
     * Timer group: one count byte, then 8 bytes per timer from getPackedDataOfTimer, so 3 timers
     * take 25 bytes. The list passed in receives the keys of the timers actually written, in
     * order, and clause records use a key's position there as the timer number. A timer that is
     * missing or packs to another length is skipped and gets no number.
     */
    private byte[] createGroupTimersAndFillTimersKeysInConfig(Collection<String> scenariosKeys, ArrayList<String> timersKeysInConfig) {
        ScenarioManager scenarioManager = ScenarioManager.getInstance();
        Set<String> timersOfScenarios = scenarioManager.getAllTimersKeysOfScenarios(scenariosKeys);

        // No timers gives an empty group and a 0 header pointer.
        if (timersOfScenarios.size() == 0) return new byte[0];

        int lengthOfPacketData = 8 * timersOfScenarios.size() + 1; // plus count byte
        byte[] packetData = new byte[lengthOfPacketData];
        packetData[0] = (byte)timersOfScenarios.size();

        int packetDataEmptyIndex = 1;

        for (String curTimerKey : timersOfScenarios) {
            ScenarioTimer curTimer = ScenarioTimerManager.getInstance().getTimerByKey(curTimerKey);
            if (curTimer == null) continue;

            byte[] packedDataOfTimer = getPackedDataOfTimer(curTimer);
            if (packedDataOfTimer.length != 8) continue;

            System.arraycopy(packedDataOfTimer, 0, packetData, packetDataEmptyIndex,
                    8);
            packetDataEmptyIndex += 8;
            timersKeysInConfig.add(curTimerKey);
        }

        return packetData;
    }

    /**
     * The timer's whole definition is one long from getData(), written as 8 bytes by Converter.
     */
    private byte[] getPackedDataOfTimer(ScenarioTimer timer) {
        long dataOfTimer = timer.getData();
        byte[] packedDataOfTimer = Converter.longToByteArray_8(dataOfTimer, true);
        return packedDataOfTimer;
    }

    /**
     * Counter group: one count byte, then 10 bytes per counter from packCounter. A counter whose
     * clause is missing or whose record isn't exactly 10 bytes is skipped and gets no number in
     * countersKeysInConfig. The change group and scenario list are passed through so counter
     * records can name controllers and scenarios by their numbers in this image.
     */
    private byte[] createGroupCountersAndFillCountersKeysInConfig(Collection<String> scenariosKeys, ArrayList<String> countersKeysInConfig,
                                                    byte[] groupChange, ArrayList<String> notBlockedScenariosKeysUsedInClausesOfCurrentController,
                                                                  ControllerIdentifier controllerIdentifier) {
        ScenarioManager scenarioManager = ScenarioManager.getInstance();
        Set<String> countersOfScenarios = scenarioManager.getAllCountersKeysOfScenarios(scenariosKeys);

        if (countersOfScenarios.size() == 0) return new byte[0];

        int lengthOfPacketData = 10 * countersOfScenarios.size() +
                1; // plus count byte
        byte[] packetData = new byte[lengthOfPacketData];
        packetData[0] = (byte)countersOfScenarios.size();

        int packetDataEmptyIndex = 1;

        for (String curCounterKey : countersOfScenarios) {
            ScenarioCounter curCounter = ScenarioCounterManager.getInstance().getCounterByKey(curCounterKey);
            if (curCounter == null) continue;

            byte[] packedDataOfCounter = getPackedDataOfCounter(curCounter,
                    groupChange, notBlockedScenariosKeysUsedInClausesOfCurrentController,
                    controllerIdentifier);
            if (packedDataOfCounter.length != 10) continue;

            System.arraycopy(packedDataOfCounter, 0, packetData, packetDataEmptyIndex,
                    10);
            packetDataEmptyIndex += 10;
            countersKeysInConfig.add(curCounterKey);
        }

        return packetData;
    }

    /**
     * A counter is packed together with the clause that uses it, because the entity mode and
     * add-param of the record come from that clause; without a clause nothing is produced and the
     * counter is skipped.
     */
    private byte[] getPackedDataOfCounter(ScenarioCounter counter, byte[] groupChange, ArrayList<String> scenariosKeys,
                                                    ControllerIdentifier controllerIdentifier) {
        Clause clause = ClauseManager.getInstance().getClauseByCounterKey(counter.getKey());
        if (clause == null) return new byte[0];

        return packCounter(clause, counter, groupChange, scenariosKeys, controllerIdentifier);
    }

    /**
     * Per-controller counterpart of createGroupStepsForAllControllers, with the same position
     * bookkeeping and patch pass. A scenario is skipped unless it has a step with an action or
     * notification of this controller; otherwise its steps, minus actions and notifications of
     * other controllers, are packed. Flags differ: packStep gets includeEmptyData true, enabling
     * the firmware check for mobile-MAC clauses; the patch pass rejects clause records with
     * neither a then nor an else distance; and the group's steps count takes one byte.
     */
    private StepsDataContainer createGroupSteps(ControllerIdentifier controllerIdentifier, byte[] groupChange, byte[] groupUse,
                                                ArrayList<String> timersKeysInConfig,
                                                ArrayList<String> countersKeysInConfig,
                                                ArrayList<String> scenariosKeys,
                                                boolean needToIncludeEmptyScenariosData,
                                                List<String> notificationsKeys) throws PackConfigException {
        StepsDataContainer stepsDataContainer = new StepsDataContainer();
        ArrayList<byte[]> allPackedSteps = new ArrayList<>();

        LinkedHashMap<String, String> endIfClausesKeysAndStepEndIfKeys = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> clausesNumbersInConfigByClausesKeys = new LinkedHashMap<>(); // number of clause step
        LinkedHashMap<String, Integer> packedDataLengthsByClauseStepKeys = new LinkedHashMap<>();

        LinkedHashMap<String, Integer> endIfStepsNumbersInConfigByStepEndIfKeys = new LinkedHashMap<>();

        LinkedHashMap<String, String> elseClausesKeysAndStepElseKeys = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> elseStepsNumbersInConfigByStepElseKeys = new LinkedHashMap<>();

        for (String curScenarioKey : scenariosKeys) {
            LinkedHashSet<ScenarioStep> stepsWithActionsOfController = ScenarioStepManager.getInstance().
                                                                                getStepsWithActionOrNotificationOfController(
                                                                                controllerIdentifier, curScenarioKey);

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupSteps() " +
                        "controllerIdentifier = " + controllerIdentifier + ", " +
                        "curScenarioKey = " + curScenarioKey + ", " +
                        "stepsWithActionsOfController.size = " + stepsWithActionsOfController.size());

            // Scenarios with nothing for this controller get no first-step number or count and are
            // left out of the scenario group.
            if (stepsWithActionsOfController.size() == 0) continue;

            // This filtered set, not the one above, is packed and also decides the end-if target,
            // since addKeysOfElseSteps takes the highest-numbered step from it.
            LinkedHashSet<ScenarioStep> stepsOfThisController = ScenarioStepManager.getInstance().
                    getStepsWithoutActionsAndNotificationsOfAnotherControllers(controllerIdentifier,
                            curScenarioKey);

            ArrayList<byte[]> allPackedStepsOfScenario = new ArrayList<>();

            if (stepsOfThisController.size() > 0) {
                addKeysOfElseSteps(endIfClausesKeysAndStepEndIfKeys,
                                    endIfStepsNumbersInConfigByStepEndIfKeys,
                                    elseClausesKeysAndStepElseKeys,
                                    elseStepsNumbersInConfigByStepElseKeys, stepsOfThisController);

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupSteps() " +
                        "controllerIdentifier = " + controllerIdentifier + ", " +
                                                        "endIfClauseStepsKeys = " + endIfClausesKeysAndStepEndIfKeys + ", " +
                                                        "endIfStepsNumbersInConfig = " + endIfStepsNumbersInConfigByStepEndIfKeys + ", " +
                                                        "stepsOfThisController = " + stepsOfThisController);

                // As in the system-wide pass, the scenario starts right after the records of
                // earlier scenarios in this controller's list.
                int firstStepNumberInConfig = allPackedSteps.size();  // number of step in config
                stepsDataContainer.firstStepNumbersByScenarioKeys.put(curScenarioKey, firstStepNumberInConfig);

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupSteps() " +
                        "controllerIdentifier = " + controllerIdentifier + ", " +
                        "curScenarioKey = " + curScenarioKey + ", " +
                        "stepsOfThisController.size = " + stepsOfThisController.size());

                byte[] packedDataOfLastStep = null;

                for (ScenarioStep curStep : stepsOfThisController) {
                    // Index the step's first record will take in this controller's list.
                    int curStepNumberInConfig = allPackedSteps.size() + allPackedStepsOfScenario.size();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupSteps() " +
                            "curStep.getKey() = " + curStep.getKey() + ", " +
                            "dataType = " + curStep.getDataType() + ", dataKey = " + curStep.getDataKey());
                    // Passing the controller's identifier makes action packing keep only parts
                    // that address this controller and notification packing drop notifications not
                    // bound to it.
                    ArrayList<byte[]> allPackedDataOfStep = packStep(curStep, groupChange, groupUse, timersKeysInConfig, countersKeysInConfig,
                            scenariosKeys, controllerIdentifier, notificationsKeys,true);
                    // Index of the step's last record, used when the step is an end-if or else
                    // target.
                    int stepNumberInConfig = curStepNumberInConfig + allPackedDataOfStep.size()-1;

                    if (curStep.getDataType() == 1) {
                        clausesNumbersInConfigByClausesKeys.put(curStep.getDataKey(), curStepNumberInConfig);
                    }
                    else if (endIfStepsNumbersInConfigByStepEndIfKeys.containsKey(curStep.getKey())) {
                        endIfStepsNumbersInConfigByStepEndIfKeys.put(curStep.getKey(), stepNumberInConfig);
                    } else if (elseStepsNumbersInConfigByStepElseKeys.containsKey(curStep.getKey())) {
                        elseStepsNumbersInConfigByStepElseKeys.put(curStep.getKey(), stepNumberInConfig);
                    }

                    if (curStep.getDataType() == 1) {
                        packedDataLengthsByClauseStepKeys.put(curStep.getDataKey(), allPackedDataOfStep.size());
                    }

                    if (verifyStepPackSuccess(allPackedDataOfStep, curStep,
                            needToIncludeEmptyScenariosData)) {
                        for (byte[] packedStep : allPackedDataOfStep) {
                            if (packedStep == null || packedStep.length != 10) continue;
                            allPackedStepsOfScenario.add(packedStep);
                            packedDataOfLastStep = packedStep;
                        }
                    } else {
                        // Same failure handling as the system-wide pass: the scenario stops
                        // packing and loses its first-step number, so the scenario group, built
                        // here with includeEmptyScenariosData false, leaves it out.
                        String failMessage = "failed pack step, stepDataType = " + curStep.getDataType() + ", stepNumber = " + curStep.getNumber();
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupSteps() " +
                                                        "RETURN, " + failMessage);
                        Throwable e = new Throwable(failMessage);
                        FirebaseCrashlytics.getInstance().recordException(e);

                        stepsDataContainer.firstStepNumbersByScenarioKeys.remove(curScenarioKey);
                        break;
                    }
                }

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupSteps() " +
                                                "after endIfClauseStepsKeys = " + endIfClausesKeysAndStepEndIfKeys + ", " +
                                                "endIfStepsNumbersInConfig = " + endIfStepsNumbersInConfigByStepEndIfKeys + ", " +
                                                "elseClauseStepsKeys = " + elseClausesKeysAndStepElseKeys + ", " +
                                                "elseStepsNumbersInConfig = " + elseStepsNumbersInConfigByStepElseKeys + ", " +
                                                "clauseStepsNumbersInConfig = " + clausesNumbersInConfigByClausesKeys);

                // Marks the final record of this controller's part of the scenario as the last
                // step.
                setStepTypeAsLast(packedDataOfLastStep);
            }
            stepsDataContainer.stepsCountByScenarioKeys.put(curScenarioKey, allPackedStepsOfScenario.size());
            allPackedSteps.addAll(allPackedStepsOfScenario);
        }

        // includeEmptyData false: a clause record that receives neither a then nor an else
        // distance counts as failed.
        LinkedHashSet<String> failedClausesKeys = fillClausesStepsCounts(endIfClausesKeysAndStepEndIfKeys, clausesNumbersInConfigByClausesKeys,
                endIfStepsNumbersInConfigByStepEndIfKeys, elseClausesKeysAndStepElseKeys, elseStepsNumbersInConfigByStepElseKeys,
                packedDataLengthsByClauseStepKeys, allPackedSteps, false,
                needToIncludeEmptyScenariosData);
        if (failedClausesKeys.size() > 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupSteps() " +
                                "RETURN, " + "failed fillClausesStepsCounts()");
            Throwable e = new Throwable("failed fillClausesStepsCounts()");
            FirebaseCrashlytics.getInstance().recordException(e);

            // Failed clauses remove their scenarios' records and shift later scenarios' first-step
            // numbers.
            allPackedSteps = removeStepsOfScenariosWithFailedClausesFromPackedSteps(stepsDataContainer,
                                failedClausesKeys, allPackedSteps);
        }
        stepsDataContainer.stepsCount = allPackedSteps.size();

        // true makes the steps count a single byte.
        fillPacketDataOfStepsToStepsDataContainer(allPackedSteps, stepsDataContainer, true);

        return stepsDataContainer;
    }

    /**
     * Removes scenarios one failed clause at a time, feeding each result into the next call so
     * every removal works on already shifted positions. Two failed clauses of the same scenario
     * remove it once; the second call finds no first-step entry and returns the list unchanged.
     */
    private ArrayList<byte[]> removeStepsOfScenariosWithFailedClausesFromPackedSteps(StepsDataContainer stepsDataContainer,
                                                                                     LinkedHashSet<String> failedClausesKeys,
                                                                                     ArrayList<byte[]> allPackedSteps) {
        ArrayList<byte[]> allPackedStepsUpdated = allPackedSteps;
        for (String curClauseKey : failedClausesKeys) {
            allPackedStepsUpdated = removeStepsOfScenariosWithFailedClauseFromPackedSteps(stepsDataContainer,
                                        curClauseKey, allPackedStepsUpdated);
        }
        return allPackedStepsUpdated;
    }

    /**
     * The step holding the clause names the scenario to remove; a clause with no step leaves the
     * list untouched.
     */
    private ArrayList<byte[]> removeStepsOfScenariosWithFailedClauseFromPackedSteps(StepsDataContainer stepsDataContainer,
                                                                                    String failedClauseKey,
                                                                                    ArrayList<byte[]> allPackedSteps) {
        ScenarioStep step = ScenarioStepManager.getInstance().getStepOfClause(failedClauseKey);
        if (step == null) return allPackedSteps;

        String scenarioKey = step.getScenarioKey();

        return removeStepsOfScenarioFromPackedSteps(stepsDataContainer, scenarioKey, allPackedSteps);
    }

    /**
     * Returns a new list without the scenario's records and updates the container to match. With
     * records 0..9 and a scenario starting at 4 with 3 records, indices 4..6 are dropped, the
     * scenario's two map entries are removed, and a scenario that started at 7 now starts at 4. A
     * scenario missing from either map, or with a count of 0 or less, leaves list and container as
     * they were.
     */
    private ArrayList<byte[]> removeStepsOfScenarioFromPackedSteps(StepsDataContainer stepsDataContainer,
                                                                   String scenarioKey,
                                                                   ArrayList<byte[]> allPackedSteps) {
        Integer firstStepNumberInConfig = stepsDataContainer.firstStepNumbersByScenarioKeys.get(scenarioKey);
        Integer stepsCount = stepsDataContainer.stepsCountByScenarioKeys.get(scenarioKey);

        if (firstStepNumberInConfig == null || stepsCount == null) return allPackedSteps;
        if (stepsCount <= 0) return allPackedSteps;

        // Last index covered by the scenario, inclusive.
        int lastStepNumberInConfig = firstStepNumberInConfig + stepsCount - 1;

        ArrayList<byte[]> allPackedStepsAfterRemoveStepsData = new ArrayList<>();

        for (int i = 0; i < allPackedSteps.size(); i++) {
            if (i >= firstStepNumberInConfig && i <= lastStepNumberInConfig) continue;

            allPackedStepsAfterRemoveStepsData.add(allPackedSteps.get(i));
        }

        stepsDataContainer.firstStepNumbersByScenarioKeys.remove(scenarioKey);
        stepsDataContainer.stepsCountByScenarioKeys.remove(scenarioKey);

        // shift first step numbers of scenarios placed after the removed one
        for (String curScenarioKeyInMap : stepsDataContainer.firstStepNumbersByScenarioKeys.keySet()) {
            Integer firstStepNumberInConfigOfCurScenarioInMap = stepsDataContainer.firstStepNumbersByScenarioKeys.get(curScenarioKeyInMap);
            if (firstStepNumberInConfigOfCurScenarioInMap == null) continue;
            // Only scenarios placed after the removed one move; earlier ones keep their numbers.
            // put on a key already in the HashMap doesn't change its structure, so updating values
            // while iterating keySet is allowed.
            if (firstStepNumberInConfigOfCurScenarioInMap > firstStepNumberInConfig) {
                int newFirstStepNumberInConfig = firstStepNumberInConfigOfCurScenarioInMap - stepsCount;
                stepsDataContainer.firstStepNumbersByScenarioKeys.put(curScenarioKeyInMap, newFirstStepNumberInConfig);
            }
        }
        return allPackedStepsAfterRemoveStepsData;
    }

    /**
     * Steps group: a count field of 1 byte when includeEmptyData is true or 2 bytes otherwise,
     * then every 10-byte record in list order. Three records with a 2-byte count give 32 bytes. No
     * records gives an empty group and a 0 header pointer.
     */
    private void fillPacketDataOfStepsToStepsDataContainer(ArrayList<byte[]> allPackedSteps,
                                                           StepsDataContainer stepsDataContainer,
                                                           boolean includeEmptyData) {
        byte[] packetData = new byte[0];
        int countSteps = allPackedSteps.size();

        if (countSteps == 0) {
            packetData = new byte[0];
        }
        else {
            int countStepsDataLength = getSizeStepsCount(includeEmptyData);
            int lengthOfPacketData = countSteps * 10 +
                    countStepsDataLength;
            packetData = new byte[lengthOfPacketData];
            if (countStepsDataLength == 1) {
                // The cast keeps the low 8 bits of the count, so 300 records would be stored as
                // 44.
                packetData[0] = (byte) countSteps;
            }
            else {
                byte[] countStepsData = Converter.intToByteArray_2(countSteps, true);
                System.arraycopy(countStepsData, 0, packetData, 0, countStepsDataLength);
            }

            int packetDataEmptyIndex = countStepsDataLength;

            for (int i=0; i<countSteps; i++) {
                byte[] packedDataOfStepAllData = allPackedSteps.get(i);

                System.arraycopy(packedDataOfStepAllData, 0, packetData, packetDataEmptyIndex,
                        10);
                packetDataEmptyIndex += 10;
            }
        }

        stepsDataContainer.packedData = packetData;
    }

    /**
     * A step fails when it produced no records or any null or empty record. With
     * needToIncludeEmptyScenariosData the listener hears once for an empty list and once per bad
     * record, so one step can be reported more than once.
     */
    private boolean verifyStepPackSuccess(ArrayList<byte[]> allPackedDataOfStep, ScenarioStep curStep,
                                          boolean needToIncludeEmptyScenariosData) {
        if (allPackedDataOfStep == null || allPackedDataOfStep.size() == 0) {
            if (needToIncludeEmptyScenariosData) {
                notifyPackStepFailed(curStep);
            }
            return false;
        }

        boolean res =true;

        for (byte[] packedDataOfStep : allPackedDataOfStep) {
            if (packedDataOfStep == null || packedDataOfStep.length == 0) {
                res = false;
                if (needToIncludeEmptyScenariosData) {
                    notifyPackStepFailed(curStep);
                }
            }
        }

        return res;
    }

    /**
     * Builds the title and 1-based step number for the listener; both are empty strings for a null
     * step.
     */
    private void notifyPackStepFailed(ScenarioStep step) {
        String scenarioTitle = step==null ? "" : ScenarioManager.getInstance().getScenarioTitleByKey(step.getScenarioKey());
        String stepNumber = step==null ? "" : String.valueOf(step.getNumber() + 1);

        if (mListener != null) {
            mListener.notifyPackStepFailed(scenarioTitle, stepNumber);
        }
    }

    /**
     * Turns one scenario step into its 10-byte records: byte 0 is the step type and bytes 1..9 are
     * a 9-byte parameter block. A compound clause or an action expanded over several channels or
     * params produces one record per part, all with the same step type. An undefined step type, an
     * unknown data type or no parameter blocks give an empty list, which verifyStepPackSuccess
     * treats as failure; a PackConfigException from the firmware check propagates to the caller.
     */
    private ArrayList<byte[]> packStep(ScenarioStep curStep, byte[] groupChange, byte[] groupUse,
                                       ArrayList<String> timersKeys, ArrayList<String> countersKeys,
                                       ArrayList<String> scenariosKeys, ControllerIdentifier controllerIdentifier,
                                                List<String> notificationsKeys, boolean includeEmptyData) throws PackConfigException {
        byte stepType = getStepType(curStep);
        if (stepType == ConfigPackConstants.STEP_TYPE_UNDEFINED) {
            return new ArrayList<>();
        }

        ArrayList<byte[]> packedDataOfParamsOfStep = new ArrayList<>();

        // data types: 0 - action, 1 - clause, 2 - delay, 3 - notification
        switch (curStep.getDataType()) {
            case 0:
                // The all-controllers identifier keeps every expanded action part; any other
                // identifier keeps only parts that address it. Action parts look up controller
                // numbers in the use group.
                packedDataOfParamsOfStep = controllerIdentifier.isConfigAllControllers() ?
                                getPacketDataOfParamsOfActionForAllControllers(curStep.getDataKey(), groupUse) :
                                getPacketDataOfParamsOfAction(curStep.getDataKey(), groupUse, controllerIdentifier);
                break;
            case 1:
                // Copy of the stored clause taken before packing, because
                // getPacketDataOfParamsOfClause writes converted simple clauses back to
                // ClauseManager; the copy is written back once the step type and parameters have
                // been read.
                Clause clause = Clause.clone(ClauseManager.getInstance().getClauseByKey(curStep.getDataKey()));

                // Only in the per-controller pass: a clause on the mobile-MAC-all key throws
                // PackConfigException with cause 3 when the controller's firmware lacks the
                // mobile-connected-home-network command, aborting this controller's image.
                if (includeEmptyData && clause.getKeyOfParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
                    checkFirmwareSupportCommandMobileConnectedHomeNetwork(controllerIdentifier);
                }

                // Clause parameters resolve controller numbers against the change group.
                packedDataOfParamsOfStep = getPacketDataOfParamsOfClause(curStep.getDataKey(), groupChange, timersKeys, countersKeys,
                scenariosKeys, controllerIdentifier);

                // Re-read after getPacketDataOfParamsOfClause has written the simple clauses back
                // to ClauseManager, so the type byte reflects the stored data at this point,
                // before the restore below.
                stepType = getStepType(curStep);

                if (clause != null) {
                    // Restores the clause stored under this key to the copy taken before packing.
                    ClauseManager.getInstance().updateClauseData(clause.getKey(), clause.getType(),
                            clause.getTypeOfParam1(), clause.getKeyOfParam1(),
                            clause.getTypeOfParam2(), clause.getKeyOfParam2(),
                            clause.getKeyOfStepForElse(), clause.getKeyOfStepForEndIf(),
                            clause.getEntityMode(), clause.getValue(), clause.getAddParam());
                }

                break;
            case 2:
                packedDataOfParamsOfStep = getPacketDataOfParamsOfDelay(curStep.getDataKey());
                break;
            case 3:
                // Notification records look up the controller number in the use group and the
                // notification number in notificationsKeys.
                packedDataOfParamsOfStep = getPacketDataOfParamsOfNotification(curStep.getDataKey(), notificationsKeys, controllerIdentifier, groupUse);
                break;
            default: return new ArrayList<>();
        }

        // No parameter blocks, for example when every expanded action part belongs to another
        // controller, gives an empty list and a failed step.
        if (packedDataOfParamsOfStep == null || packedDataOfParamsOfStep.size() == 0) return new ArrayList<>();

        ArrayList<byte[]> allPackedDataOfStep = new ArrayList<>();

        for (byte[] packedDataOfParams : packedDataOfParamsOfStep) {
            // Every parameter block must be at least 9 bytes for this copy; each producer in this
            // class builds exactly 9.
            byte[] packedDataOfStep = new byte[10];
            packedDataOfStep[0] = stepType;
            System.arraycopy(packedDataOfParams, 0, packedDataOfStep, 1, 9);
            allPackedDataOfStep.add(packedDataOfStep);
        }

        return allPackedDataOfStep;
    }

    /**
     * Throws cause 3 only when the controller is known and its firmware lacks the
     * mobile-connected-home-network command; an unknown controller passes without an exception.
     */
    private void checkFirmwareSupportCommandMobileConnectedHomeNetwork(ControllerIdentifier controllerIdentifier) throws
            PackConfigException {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return;

        if (!FirmwareHelper.isFirmwareWithCommandMobileConnectedHomeNetwork(controller.getFirmwareVersion())) {
            throw new PackConfigException(controllerIdentifier, 3);
        }
    }

    /**
     * Step type byte by data type: an action's own type, the clause's comparison type, or fixed
     * constants for delays and notifications; any other data type is undefined, which makes
     * packStep produce nothing.
     */
    private byte getStepType(ScenarioStep curStep) {
        byte res;

        switch (curStep.getDataType()) {
            case 0:
                res = getStepTypeOfAction(curStep);
                break;
            case 1:
                res = getStepTypeOfClause(curStep);
                break;
            case 2:
                res = ConfigPackConstants.STEP_TYPE_DELAY;
                break;
            case 3:
                res = ConfigPackConstants.STEP_TYPE_NOTIFICATION;
                break;
            default: return ConfigPackConstants.STEP_TYPE_UNDEFINED;
        }

        return res;
    }

    /**
     * Maps the clause's comparison type to its step-type constant; a missing clause, or a
     * comparison not listed, gives STEP_TYPE_CLAUSE_UNDEFINED.
     */
    private byte getStepTypeOfClause(ScenarioStep curStep) {
        Clause curClause = ClauseManager.getInstance().getClauseByKey(curStep.getDataKey());
        if (curClause == null) return ConfigPackConstants.STEP_TYPE_CLAUSE_UNDEFINED;

        byte res = ConfigPackConstants.STEP_TYPE_CLAUSE_UNDEFINED;

        switch (curClause.getType()) {
            case Less: res = ConfigPackConstants.STEP_TYPE_CLAUSE_LESS;
                break;
            case LessEqual: res = ConfigPackConstants.STEP_TYPE_CLAUSE_LESS_EQUAL;
                break;
            case Greater: res = ConfigPackConstants.STEP_TYPE_CLAUSE_GREATER;
                break;
            case GreaterEqual: res = ConfigPackConstants.STEP_TYPE_CLAUSE_GREATER_EQUAL;
                break;
            case Equal: res = ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL;
                break;
            case NotEqual: res = ConfigPackConstants.STEP_TYPE_CLAUSE_NOT_EQUAL;
                break;
            case EqualPhone: res = ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL_PHONE;
                break;
            case EqualSms: res = ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL_SMS;
                break;
            case EqualMobileMac: res = ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL_MOBILE_MAC;
                break;
            default: break;
        }

        return res;
    }

    /**
     * The action's own type value becomes the step type byte, keeping only its low 8 bits; a
     * missing action falls back to STEP_TYPE_ACTION.
     */
    private byte getStepTypeOfAction(ScenarioStep curStep) {
        Action curAction = ActionManager.getInstance().getActionByKey(curStep.getDataKey());
        if (curAction == null) return ConfigPackConstants.STEP_TYPE_ACTION;

        return (byte)curAction.getType();
    }

    /**
     * For every clause step in the set, points the clause's end-if at the set's highest-numbered
     * step and, when the clause names an else step, its else at that step, seeding both targets'
     * positions with -1. The maps accumulate across scenarios, so entries from earlier scenarios
     * stay in them. Clause steps whose clause is missing get no entry and are never patched.
     */
    private void addKeysOfElseSteps(LinkedHashMap<String, String> endIfClausesKeysAndStepKeys,
                                    LinkedHashMap<String, Integer> endIfStepsNumbersInConfigByStepEndIfKeys,
                                    LinkedHashMap<String, String> elseClausesKeysAndStepElseKeys,
                                    LinkedHashMap<String, Integer> elseStepsNumbersInConfigByStepElseKeys,
                                    LinkedHashSet<ScenarioStep> steps) {
        for (ScenarioStep curStep : steps) {
            if (curStep.getDataType() != 1) continue;

            Clause clause = ClauseManager.getInstance().getClauseByKey(curStep.getDataKey());
            if (clause == null) continue;

            // Gives the same step for every clause of the set; an empty key is stored when none is
            // found.
            ScenarioStep stepWithMaxNumber = ScenarioStepHelper.getStepWithMaxNumber(steps);
            endIfClausesKeysAndStepKeys.put(clause.getKey(), stepWithMaxNumber==null ? "" : stepWithMaxNumber.getKey());
            endIfStepsNumbersInConfigByStepEndIfKeys.put(stepWithMaxNumber==null ? "" : stepWithMaxNumber.getKey(), -1);

            // ELSE
            if (clause.getKeyOfStepForElse().equals("")) continue;

            elseClausesKeysAndStepElseKeys.put(clause.getKey(), clause.getKeyOfStepForElse());
            elseStepsNumbersInConfigByStepElseKeys.put(clause.getKeyOfStepForElse(), -1);
        }
    }

    /**
     * For each clause with an end-if entry, looks up its first record index, its else and end-if
     * target positions and its record count, and has fillClauseStepsDeltas patch the records.
     * Returns the keys of clauses that failed, either because their step was never placed or
     * because patching rejected them; with needToIncludeEmptyScenariosData the listener is told
     * about each. includeEmptyData is only passed on to fillClauseStepsDeltas.
     */
    private LinkedHashSet<String> fillClausesStepsCounts(LinkedHashMap<String, String> endIfClausesKeysAndStepKeys,
                                              LinkedHashMap<String, Integer> clausesNumbersInConfigByClausesKeys,
                                              LinkedHashMap<String, Integer> endIfStepsNumbersInConfigByStepKeys,
                                              LinkedHashMap<String, String> elseClausesKeysAndStepElseKeys,
                                              LinkedHashMap<String, Integer> elseStepsNumbersInConfigByStepElseKeys,
                                              LinkedHashMap<String, Integer> packedDataLengthsByClauseStepKeys,
                                              ArrayList<byte[]> allPackedSteps,
                                              boolean includeEmptyData,
                                              boolean needToIncludeEmptyScenariosData) {
        LinkedHashSet<String> failedClausesKeys = new LinkedHashSet<>();
        boolean res;

        for (String curClauseKey : endIfClausesKeysAndStepKeys.keySet()) {
            int clauseNumberInConfig;
            try {
                // A clause whose step was never placed, for example because its scenario stopped
                // packing before reaching it, has no entry; unboxing the null throws
                // NullPointerException, which is caught below and counted as failure.
                clauseNumberInConfig = clausesNumbersInConfigByClausesKeys.get(curClauseKey);
                res = true;
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillClausesStepsCounts() " +
                        "Exception = " + e + ", " +
                        "curClauseKey = " + curClauseKey + ", " + "clauseStepsNumbersInConfig = " + clausesNumbersInConfigByClausesKeys);
                clauseNumberInConfig = -1;
                res = false;
            }

            if (res) {
                String stepElse = elseClausesKeysAndStepElseKeys.get(curClauseKey);
                String stepEndIf = endIfClausesKeysAndStepKeys.get(curClauseKey);
                // -1 means no target position, which fillClauseStepsDeltas reads as no distance
                // for that branch.
                int stepElseNumberInConfig = -1;
                int stepEndIfNumberInConfig = -1;

                // The else position is looked up only when the clause has an else step and that
                // step key is not itself one of the clause keys of the else map; a target never
                // reached still holds its seed of -1.
                if (stepElse != null && elseClausesKeysAndStepElseKeys.size() != 0 && !elseClausesKeysAndStepElseKeys.keySet().contains(stepElse)) {
                    stepElseNumberInConfig = elseStepsNumbersInConfigByStepElseKeys.get(stepElse);
                }

                // Same rule for the end-if target, checked against the clause keys of the end-if
                // map.
                if (endIfClausesKeysAndStepKeys.size() != 0 && !endIfClausesKeysAndStepKeys.keySet().contains(stepEndIf)) {
                    stepEndIfNumberInConfig = endIfStepsNumbersInConfigByStepKeys.get(stepEndIf);
                }

                res = fillClauseStepsDeltas(clauseNumberInConfig,
                        packedDataLengthsByClauseStepKeys.get(curClauseKey), stepElseNumberInConfig,
                        stepEndIfNumberInConfig, allPackedSteps,
                        includeEmptyData);
            }

            // Failure from either the missing clause position or the patch pass ends up in the
            // returned set.
            if (!res) {
                ScenarioStep clauseStep = ScenarioStepManager.getInstance().getStepOfClause(curClauseKey);
                if (needToIncludeEmptyScenariosData) {
                    notifyPackStepClauseFailed(clauseStep);
                }
                failedClausesKeys.add(curClauseKey);
            }
        }

        return failedClausesKeys;
    }

    private void notifyPackStepClauseFailed(ScenarioStep clauseStep) {
        String scenarioTitle = clauseStep==null ? "" : ScenarioManager.getInstance().getScenarioTitleByKey(clauseStep.getScenarioKey());
        String stepNumber = clauseStep==null ? "" : String.valueOf(clauseStep.getNumber() + 1);

        if (mListener != null) {
            mListener.notifyPackStepClauseFailed(scenarioTitle, stepNumber);
        }
    }

    /**
     * For each of a clause step's records, computes two forward distances and writes them into
     * bytes 8 and 9, the value of the record's third parameter. Without an else, then = end-if
     * index minus record index; with an else, then = end-if index minus else index and else = else
     * index minus record index. Record 10 with else at 13 and end-if at 17 gives then 4 and else
     * 3; with no else, then 7 and else 0. A negative distance stays 0.
     */
    private boolean fillClauseStepsDeltas(int clauseStepNumberInConfig, int lengthOfPackedData,
                                          int stepElseNumberInConfig, int stepEndIfNumberInConfig,
                                          ArrayList<byte[]> allPackedSteps, boolean includeEmptyData) {
        for (int i=0; i<lengthOfPackedData; i++) {
            int curSimpleClauseStepNumberInConfig = clauseStepNumberInConfig + i;
            byte[] packedDataOfClauseStep = allPackedSteps.get(curSimpleClauseStepNumberInConfig);

            byte deltaThen = 0;

            if (stepEndIfNumberInConfig != -1) {
                int deltaThenValue = stepEndIfNumberInConfig - curSimpleClauseStepNumberInConfig;
                if (deltaThenValue >= 0) {
                    if (stepElseNumberInConfig != -1) {
                        deltaThenValue = stepEndIfNumberInConfig - stepElseNumberInConfig;
                    }
                    // The cast keeps the low 8 bits, so a distance above 127 is stored as a
                    // negative byte and one above 255 wraps.
                    deltaThen = (byte) deltaThenValue;
                }
            }

            byte deltaElse = 0;

            if (stepElseNumberInConfig != -1) {
                int deltaElseValue = stepElseNumberInConfig - curSimpleClauseStepNumberInConfig;
                if (deltaElseValue >= 0) {
                    deltaElse = (byte) deltaElseValue;
                }
            }

            // Per-controller pass only: a record with neither distance fails the whole clause, and
            // records of it patched before this one keep their new bytes.
            if (!includeEmptyData) {
                if (deltaThen == 0
                    && deltaElse == 0) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillClauseStepsDeltas() " +
                                                                    "BREAK, " +
                                                                    "curSimpleClauseStepNumber = " + curSimpleClauseStepNumberInConfig + ", " +
                                                                    "stepNumberOfElse = " + stepElseNumberInConfig + ", " +
                                                                    "stepNumberOfEndIf = " + stepEndIfNumberInConfig + ", " +
                                                                    "deltaThen = " + deltaThen + ", " +
                                                                    "deltaElse = " + deltaElse + ", " +
                                                                    "success = " + false);
                    return false;
                }
            }

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillClauseStepsDeltas() " +
                                            "curSimpleClauseStepNumber = " + curSimpleClauseStepNumberInConfig + ", " +
                    "stepNumberOfElse = " + stepElseNumberInConfig + ", " +
                    "stepNumberOfEndIf = " + stepEndIfNumberInConfig + ", " +
                    "deltaThen = " + deltaThen + ", " +
                    "deltaElse = " + deltaElse + ", " +
                    "success = " + true);

            // Patches the record array held in the list in place; the same arrays are copied into
            // the steps group afterwards.
            packedDataOfClauseStep[8] = deltaThen;
            packedDataOfClauseStep[9] = deltaElse;

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "fillClauseStepsDeltas() " +
                    "success = true, packedDataOfClauseStep = " + Converter.bytesToHex(packedDataOfClauseStep));
        }
        return true;
    }
    
    private void setStepTypeAsLast(byte[] packedDataOfStep) {
        // A null record, when the scenario appended nothing, leaves nothing to mark.
        if (packedDataOfStep == null) return;
        // bit 7 of step type marks the last step of scenario
        packedDataOfStep[0] = (byte) HexHelper.setBitValue(
                packedDataOfStep[0],
                ConfigPackConstants.STEP_TYPE_LAST_BIT_NUMBER, ConfigPackConstants.STEP_TYPE_LAST);
    }

    /**
     * Splits the clause into its simple clauses, converts those on a discrete channel and writes
     * them back to ClauseManager, then packs each simple clause into a 9-byte block. The groupUse
     * parameter receives the change group from packStep, so controller numbers come from the
     * change group.
     */
    private ArrayList<byte[]> getPacketDataOfParamsOfClause(String dataKey, byte[] groupUse, ArrayList<String> timersKeys,
                                                            ArrayList<String> countersKeys,
                                                            ArrayList<String> scenariosKeys,
                                                            ControllerIdentifier controllerIdentifier) {
        LinkedHashSet<Clause> clauseToSave = ClauseManager.getInstance().getSimpleClausesOfClause(dataKey);

        LinkedHashSet<Controller> controllersList = ControllersManager.getInstance().getAllControllers();

        // Conversion and write-back happen for every simple clause before any is packed, so
        // packing reads the converted data.
        for (Clause clause : clauseToSave) {
            if (ClauseHelper.isClauseOfDiscreteChannel(clause, controllersList)) {
                ClauseHelper.convertClauseOfDiscreteChannelForPack(clause);
            }

            ClauseManager.getInstance().updateClauseData(clause.getKey(), clause.getType(),
                        clause.getTypeOfParam1(), clause.getKeyOfParam1(),
                        clause.getTypeOfParam2(), clause.getKeyOfParam2(),
                        clause.getKeyOfStepForElse(), clause.getKeyOfStepForEndIf(),
                        clause.getEntityMode(), clause.getValue(), clause.getAddParam());
        }

        ArrayList<byte[]> allPackedDataOfClause = new ArrayList<>();
        for(Clause clause : clauseToSave) {
            byte[] packetDataOfParamsOfClause = getPacketDataOfParamsOfSimpleClause(clause, groupUse, timersKeys, countersKeys,
                    scenariosKeys, controllerIdentifier);
            if (packetDataOfParamsOfClause == null || packetDataOfParamsOfClause.length <= 0) continue;
            allPackedDataOfClause.add(packetDataOfParamsOfClause);
        }

        return allPackedDataOfClause;
    }

    /**
     * The block is always 9 bytes; a parameter whose value can't be resolved keeps two zero value
     * bytes after its type byte.
     */
    private byte[] getPacketDataOfParamsOfSimpleClause(Clause clause, byte[] groupUse, ArrayList<String> timersKeys,
                                                            ArrayList<String> countersKeys, ArrayList<String> scenariosKeys,
                                                            ControllerIdentifier controllerIdentifier) {
        // 3 params, 3 bytes each: type and 2 bytes of value
        byte[] packetDataOfParamsOfClause = new byte[9];

        int curParamNumber = 1;

        while (curParamNumber <= 3) {
            fillPackedDataOfParamOfClause(packetDataOfParamsOfClause, clause, groupUse, timersKeys, countersKeys, scenariosKeys,
                                            curParamNumber, controllerIdentifier);
            curParamNumber++;
        }

        return packetDataOfParamsOfClause;
    }

    private void fillPackedDataOfParamOfClause(byte[] packetDataOfParamsOfClause, Clause clause, byte[] groupUse, ArrayList<String> timersKeys,
                                               ArrayList<String> countersKeys, ArrayList<String> scenariosKeys,
                                               int curParamNumber, ControllerIdentifier controllerIdentifier) {
        // Parameter n occupies three bytes starting at (n-1)*3: types at 0, 3 and 6, each followed
        // by its 2 value bytes; only the first two bytes of a value are copied.
        int curParamStartPosition = (curParamNumber - 1) * 3;
        packetDataOfParamsOfClause[curParamStartPosition] = getParamTypeOfClause(clause, curParamNumber);

        byte[] paramValueOfClause = getPacketDataOfParamValueOfClause(clause, groupUse, timersKeys, countersKeys, scenariosKeys,
                                            curParamNumber, controllerIdentifier);
        if (paramValueOfClause.length > 0) {
            System.arraycopy(paramValueOfClause, 0, packetDataOfParamsOfClause, curParamStartPosition + 1,
                    2);
        }
    }

    /**
     * The third parameter's type comes from the clause's else handling; for a counter clause the
     * second parameter is type 5; otherwise parameters 1 and 2 take the entity type. Any other
     * parameter number gives -1.
     */
    private byte getParamTypeOfClause(Clause clause, int curParamNumber) {
        if (curParamNumber == 3) {
            return getParamTypeOfElseOfClause(clause);
        } else if (clause.getTypeOfParam1() == ClauseParamType.Counter && curParamNumber == 2) {
            return 5;
        } else if (curParamNumber == 1
                || curParamNumber == 2) {
            return getParamTypeOfClauseEntity(clause, curParamNumber);
        } else {
            return -1;
        }
    }

    /**
     * Action parameters and entity modes 0 and -1 give -124; state parameters and entity mode 1
     * give 4; anything else -1. The action checks come first, so an action parameter with entity
     * mode 1 still gives -124.
     */
    private byte getParamTypeOfElseOfClause(Clause clause) {
        byte res = -1;
        if (clause.getTypeOfParam(1) == ClauseParamType.EntityAction
            || clause.getTypeOfParam(1) == ClauseParamType.ConstantAction
            || clause.getEntityMode() == 0
            || clause.getEntityMode() == -1) {
            res = -124;
        }
        else if (clause.getTypeOfParam(1) == ClauseParamType.EntityState
                 || clause.getTypeOfParam(1) == ClauseParamType.ConstantState
                 || clause.getEntityMode() == 1) {
            res = 4;
        }
        return res;
    }

    /**
     * The mobile-MAC-all clause gives -1 for both parameters. State and action entities give 0 or
     * 1 from the entity type ConfigManager reports, or -1 when it reports -1; constants give 5,
     * timers 3, counters 10, step pointers 4, anything else -1.
     */
    private byte getParamTypeOfClauseEntity(Clause clause, int paramNumber) {
        if (clause.getKeyOfParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
            return -1;
        }

        switch (clause.getTypeOfParam(paramNumber)) {
            case EntityState:
                int curEntityMode = ConfigManager.getInstance().getEntityTypeByEntityKey(clause.getKeyOfParam(paramNumber));
                if (curEntityMode == -1) return -1;
                else if (curEntityMode == 0) return 0;
                else return 1;
            case ConstantState: return 5;
            case EntityAction:
                curEntityMode = ConfigManager.getInstance().getEntityTypeByEntityKey(clause.getKeyOfParam(paramNumber));
                if (curEntityMode == -1) return -1;
                else if (curEntityMode == 0) return 0;
                else return 1;
            case ConstantAction:
            case Constant:
                return 5;
            case Timer:
                return 3;
            case Counter:
                return 10;
            case StepPointer:
                return 4;
            default: return -1;
        }
    }

    /**
     * Chooses a value encoder by the clause's type code for the parameter. Mobile-MAC-all clauses
     * give -1,-1 for parameters 1 and 2. A second parameter with code 4 is re-classified by which
     * manager knows its key, and a counter clause's second parameter is forced to code 7. Unknown
     * codes give an empty value, which leaves zeros in the block.
     */
    private byte[] getPacketDataOfParamValueOfClause(Clause clause, byte[] groupUse, ArrayList<String> timersKeys,
                                                     ArrayList<String> countersKeys, ArrayList<String> scenariosKeys,
                                                     int curParamNumber, ControllerIdentifier controllerIdentifier) {
        if (clause.getKeyOfParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
            if (curParamNumber == 1 || curParamNumber == 2) {
                return new byte[]{-1, -1};
            }
        }

        int typeOfParam = clause.getCodeOfTypeOfParam(curParamNumber);

        if (curParamNumber == 2 && typeOfParam == 4) {
            typeOfParam = getParamTypeConstantStateOrConstantActionOfParam2(clause.getKeyOfParam2());
        }

        if (curParamNumber == 2 && clause.getTypeOfParam1() == ClauseParamType.Counter) {
            typeOfParam = 7;
        }

        switch (typeOfParam) {
            case 0:
            // Entity encoders always read parameter 1's key, whichever parameter is being packed.
            case 2: return getPacketDataOfEntityOfParamValueOfClause(clause, groupUse, scenariosKeys, controllerIdentifier);
            case 1: return getPacketDataOfConstantStateOfParamValueOfClause(clause);
            case 3: return getPacketDataOfConstantActionOfParamValueOfClause(clause);
            case 4: return getPacketDataOfConstantOfParamValueOfClause(clause.getKeyOfParam(curParamNumber));
            case 5: return getPacketDataOfTimerOfParamValueOfClause(clause.getKeyOfParam(curParamNumber), timersKeys);
            case 6: return getPacketDataOfStepPointerOfParamValueOfClause(clause.getKeyOfParam(curParamNumber));
            case 7: return getPacketDataOfCounterOfParamValueOfClause(clause, curParamNumber, countersKeys);
            default: return new byte[0];
        }
    }

    /**
     * Constant actions are checked before constant states; a key known to neither stays a plain
     * constant, code 4.
     */
    private int getParamTypeConstantStateOrConstantActionOfParam2(String keyOfConstant) {
        if (ActionManager.getInstance().getConstantActionByKey(keyOfConstant) != null) return 3;

        if (ScenarioConstantStateManager.getInstance().getConstantStateByKey(keyOfConstant) != null) return 1;

        return 4;
    }

    /**
     * Resolves the entity by kind of key in a fixed order: mobile MAC, scenario, controller,
     * channel, controller param. A controller key packs a state when parameter 2 has code 1 and an
     * action when it has code 3; with another code it falls through to the later checks. An
     * unmatched key gives an empty value.
     */
    private byte[] getPacketDataOfEntityOfParamValueOfClause(Clause clause, byte[] groupUse,
                                                        ArrayList<String> scenariosKeys,
                                                        ControllerIdentifier controllerIdentifier) {
        String entityKey = clause.getKeyOfParam1();

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfMobileMac(entityKey)) {
            return getPackedDataOfMobileMac();
        }

        if (ScenarioManager.getInstance().getScenarioByKey(entityKey) != null) {
            return getPacketDataOfScenarioForClause(entityKey, scenariosKeys);
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(entityKey)) {
            int codeOfTypeOfParam2 = clause.getCodeOfTypeOfParam2();
            if (codeOfTypeOfParam2 == 1) {
                return getPackedDataOfControllerState(entityKey, clause.getKeyOfParam2(), groupUse);
            }
            else if (codeOfTypeOfParam2 == 3) {
                return getPackedDataOfControllerAction(entityKey, clause.getKeyOfParam2(), groupUse);
            }
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey)) {
            return getPackedDataOfChannel(entityKey, groupUse, controllerIdentifier);
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(entityKey)) {
            return getPackedDataOfParam(entityKey, groupUse);
        }

        return new byte[0];
    }

    /**
     * The scenario number is the key's index in scenariosKeys, or -1 when it's absent, packed as 2
     * bytes; in a list of three keys the third gives 2.
     */
    private byte[] getPacketDataOfScenarioForClause(String scenarioKey,
                                                    ArrayList<String> scenariosKeys) {
        if (ScenarioManager.getInstance().getScenarioByKey(scenarioKey) == null) return new byte[0];

        int scenarioNumber = getScenarioNumber(scenarioKey, scenariosKeys);

        byte[] packedDataOfScenario = Converter.intToByteArray_2(scenarioNumber, true);

        return packedDataOfScenario;
    }

    /**
     * Controller-level state: the constant state's value maps to a command key, and the channel
     * that carries the significant value in the controller's current mode is packed after the
     * controller's number. A missing controller, state value or command gives an empty value.
     */
    private byte[] getPackedDataOfControllerState(String controllerKey, String constantStateKey, byte[] groupUse) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return new byte[0];

        String stateValue = ScenarioConstantStateManager.getInstance().getConstantStateValue(constantStateKey);
        if (stateValue.equals("")) return new byte[0];

        String commandKey = ControllersHelper.getCommandKeyByControllerStateKey(controller, stateValue);
        if (commandKey.equals("")) return new byte[0];

        int channelNumber = ControllersHelper.getChannelNumberWithSignificantValueByCurrentControllerMode(commandKey, controller);
        byte channelNumberPacked = packChannelNumber(channelNumber, controllerIdentifier);

        byte[] packedDataOfControllerState = new byte[2];
        // The controller number is one byte: its position in the passed MAC group, or -1 when
        // absent.
        packedDataOfControllerState[0] = getControllerNumberInConfig(controller.getMAC(), groupUse);
        packedDataOfControllerState[1] = channelNumberPacked;

        return packedDataOfControllerState;
    }

    /**
     * Like the state variant, but the command key comes straight from the constant action's value.
     */
    private byte[] getPackedDataOfControllerAction(String controllerKey, String constantActionKey, byte[] groupUse) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return new byte[0];

        String commandKey = ActionManager.getInstance().getConstantActionValue(constantActionKey);
        if (commandKey.equals("")) return new byte[0];

        int channelNumber = ControllersHelper.getChannelNumberWithSignificantValueByCurrentControllerMode(commandKey, controller);
        byte channelNumberPacked = packChannelNumber(channelNumber, controllerIdentifier);

        byte[] packedDataOfChannel = new byte[2];
        packedDataOfChannel[0] = getControllerNumberInConfig(controller.getMAC(), groupUse);
        packedDataOfChannel[1] = channelNumberPacked;

        return packedDataOfChannel;
    }

    private byte[] getPackedDataOfMobileMac() {
        // Both bytes -1 stand for the mobile MAC entity in clause and counter values.
        return new byte[]{-1, -1};
    }

    /**
     * Linear search for the key's position; -1 when absent.
     */
    private int getScenarioNumber(String key, ArrayList<String> scenariosKeys) {
        for (int i = 0; i < scenariosKeys.size(); i++) {
            String scenarioKeyOfList = scenariosKeys.get(i);

            if (scenarioKeyOfList.equals(key)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Channel entity for clauses and counters. When the target identifier is broadcast, the MAC
     * and the channel-number conversion come from that identifier instead of the controller named
     * in the key; otherwise from the key's controller.
     */
    private byte[] getPackedDataOfChannel(String entityKey, byte[] groupUse, ControllerIdentifier controllerIdentifier) {
        ControllerIdentifier controllerIdentifierCur = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);
        ControllerIdentifier controllerIdentifierToPack = controllerIdentifier.isBroadcast() ? controllerIdentifier : controllerIdentifierCur;

        String curControllerMac = ControllersManager.getInstance().getMacByControllerIdentifier(controllerIdentifierToPack);
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey);

        byte channelNumberPacked = packChannelNumber(channelNumber, controllerIdentifierToPack);

        byte[] packedDataOfChannel = new byte[2];
        packedDataOfChannel[0] = getControllerNumberInConfig(curControllerMac, groupUse);
        packedDataOfChannel[1] = channelNumberPacked;

        return packedDataOfChannel;
    }

    /**
     * Channel entity for action records, always resolved through the key's own controller.
     */
    private byte[] getPackedDataOfChannel(String entityKey, byte[] groupUse) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);

        String curControllerMac = ControllersManager.getInstance().getMacByControllerIdentifier(controllerIdentifier);
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(entityKey);

        byte channelNumberPacked = packChannelNumber(channelNumber, controllerIdentifier);

        byte[] packedDataOfChannel = new byte[2];
        packedDataOfChannel[0] = getControllerNumberInConfig(curControllerMac, groupUse);
        packedDataOfChannel[1] = channelNumberPacked;

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG,
                "getPackedDataOfChannel() testTimer channelNumber = " + channelNumber + ", channelNumberPacked = " + channelNumberPacked);

        return packedDataOfChannel;
    }

    /**
     * Channel byte with the high bit clear, which keeps it apart from param numbers that
     * packParamNumber marks with that bit. Channel 254 skips the UI-to-model conversion and
     * becomes 254 & 0x7F = 126; other channels are converted through the controller's helper when
     * the controller is known, then reduced to 7 bits.
     */
    public static byte packChannelNumber(int channelNumber, ControllerIdentifier controllerIdentifier) {
        if (channelNumber != 254) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
            channelNumber = controller == null ? channelNumber : controller.getHelper().convertChannelNumberFromUiToModel(channelNumber);
        }
        return (byte) (channelNumber & 0x7F);
    }

    /**
     * Controller param entity: the controller's number in the group followed by the param number
     * with its high bit set.
     */
    private byte[] getPackedDataOfParam(String entityKey, byte[] groupUse) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);

        String curControllerMac = ControllersManager.getInstance().getMacByControllerIdentifier(controllerIdentifier);
        int paramNumber = UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(entityKey);

        byte paramNumberPacked = packParamNumber(paramNumber);

        byte[] packedDataOfParam = new byte[2];
        packedDataOfParam[0] = getControllerNumberInConfig(curControllerMac, groupUse);
        packedDataOfParam[1] = paramNumberPacked;

        return packedDataOfParam;
    }

    /**
     * Param-mask entity: like a controller param, but the number comes from the mask part of the
     * key.
     */
    private byte[] getPackedDataOfParamMask(String entityKey, byte[] groupUse) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);

        String curControllerMac = ControllersManager.getInstance().getMacByControllerIdentifier(controllerIdentifier);
        int paramNumber = UniversalKeyHelper_ControllerIdentifier.getParamMaskNumberFromKey(entityKey);

        byte paramNumberPacked = packParamNumber(paramNumber);

        byte[] packedDataOfParam = new byte[2];
        packedDataOfParam[0] = getControllerNumberInConfig(curControllerMac, groupUse);
        packedDataOfParam[1] = paramNumberPacked;

        return packedDataOfParam;
    }

    /**
     * Param 5 becomes 0x85, which reads as -123 in a Java byte; numbers must stay below 128 to
     * remain distinct under the marker.
     */
    public static byte packParamNumber(int paramNumber) {
        // high bit marks a param number
        return (byte) (paramNumber | 0x80);
    }

    /**
     * Value of a constant-state second parameter: the state value comes from parameter 2's key,
     * and the encoder is chosen by whether parameter 1 is a scenario, a controller or a channel.
     * An unknown state value or any other entity gives an empty value.
     */
    private byte[] getPacketDataOfConstantStateOfParamValueOfClause(Clause clause) {
        String stateKey = clause.getKeyOfParam2();

        String stateValue = ScenarioConstantStateManager.getInstance().getConstantStateValue(stateKey);
        if (stateValue.equals("")) return new byte[0];

        String controllerOrScenarioOrChannelKey = clause.getKeyOfParam1();

        if (ScenarioManager.getInstance().getScenarioByKey(controllerOrScenarioOrChannelKey) != null) {
            return getPacketDataOfConstantStateOfScenarioOfClause(stateValue);
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(controllerOrScenarioOrChannelKey)) {
            return getPacketDataOfConstantStateOfControllerOfClause(controllerOrScenarioOrChannelKey, stateValue, clause.getValue());
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(controllerOrScenarioOrChannelKey)) {
            return getPacketDataOfConstantStateOfChannelOfClause(clause.getType(), stateValue, clause.getValue(), clause.getAddParam());
        }

        return new byte[0];
    }

    /**
     * Stopped packs as 0, Running as 1, anything else as -1, each in 2 bytes.
     */
    private byte[] getPacketDataOfConstantStateOfScenarioOfClause(String stateValue) {
        if (stateValue.equals(ScenarioState.Stopped.getKey())) {
            return Converter.intToByteArray_2(0, true);
        }
        if (stateValue.equals(ScenarioState.Running.getKey())) {
            return Converter.intToByteArray_2(1, true);
        }
        return Converter.intToByteArray_2(-1, true);
    }

    /**
     * A Variant state packs the clause's stored number as is; other states are mapped through the
     * controller's command and mode to a channel value; an unknown controller gives an empty
     * value.
     */
    private byte[] getPacketDataOfConstantStateOfControllerOfClause(String entityKey, String stateValue, int stateVariantValue) {
        if (stateValue.equals(ControllerState.Variant.toString())) {
            return Converter.intToByteArray_2(stateVariantValue, true);
        }

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return new byte[0];
        } else {
            String commandType = ControllersHelper.getCommandKeyByControllerStateKey(controller, stateValue);
            int commandValue = ControllersHelper.getChannelValueWithSignificantValueByControllerMode(commandType, controller);
            return Converter.intToByteArray_2(commandValue, true);
        }
    }

    private byte[] getPacketDataOfConstantStateOfChannelOfClause(ClauseType clauseType, String stateValue, int stateValueInteger, int stateValueVariant) {
        // Integer.MIN_VALUE marks an unset number and is packed as 0.
        if (stateValueInteger == Integer.MIN_VALUE) {
            stateValueInteger = 0;
        }

        // SMS-equality clauses pack variant and number one byte each; all other clause types use
        // the common state mapping.
        switch (clauseType) {
            case EqualSms:
                return getPacketDataOfConstantStateOfChannelOfClause_EqualSms(stateValueInteger, stateValueVariant);

            default:
                return getPacketDataOfConstantStateOfChannelOfClause_Common(stateValue, stateValueInteger);
        }
    }

    /**
     * Off and inactive pack 0, on and active pack 1, set-value, set-variant and input-value pack
     * the stored number; an unknown state gives an empty value.
     */
    private byte[] getPacketDataOfConstantStateOfChannelOfClause_Common(String stateValue, int stateValueInteger) {
        if (stateValue.equals(ChannelState.OutOff.getKey())) {
            return Converter.intToByteArray_2(0, true);
        }
        else if (stateValue.equals(ChannelState.OutOn.getKey())) {
            return Converter.intToByteArray_2(1, true);
        }
        else if (stateValue.equals(ChannelState.OutSetValue.getKey())) {
            return Converter.intToByteArray_2(stateValueInteger, true);
        }
        else if (stateValue.equals(ChannelState.OutSetVariant.getKey())) {
            return Converter.intToByteArray_2(stateValueInteger, true);
        }
        else if (stateValue.equals(ChannelState.InActive.getKey())) {
            return Converter.intToByteArray_2(1, true);
        }
        else if (stateValue.equals(ChannelState.InInactive.getKey())) {
            return Converter.intToByteArray_2(0, true);
        }
        else if (stateValue.equals(ChannelState.InValue.getKey())) {
            return Converter.intToByteArray_2(stateValueInteger, true);
        } else {
            return new byte[0];
        }
    }

    private byte[] getPacketDataOfConstantStateOfChannelOfClause_EqualSms(int stateValueInteger, int stateValueVariant) {
        // Variant first, then number, each keeping only its low 8 bits.
        return new byte[]{(byte)stateValueVariant, (byte)stateValueInteger};
    }

    /**
     * Always returns an empty value.
     */
    private byte[] getPacketDataOfConstantStateOfParamOfClause(String stateValue) {
        return new byte[0];
    }

    /**
     * Counter clause values: parameter 1 is the counter's number in this image, parameter 2 its
     * status code, and any other parameter two zero bytes.
     */
    private byte[] getPacketDataOfCounterOfParamValueOfClause(Clause clause, int curParamNumber, ArrayList<String> countersKeys) {
        switch (curParamNumber) {
            case 1: return getPacketDataOfCounterOfParamValueOfClause_CounterNumber(clause.getKeyOfParam1(), countersKeys);
            case 2: return getPacketDataOfCounterOfParamValueOfClause_CounterStatus(clause.getKeyOfParam1());
            default: return new byte[2];
        }
    }

    private byte[] getPacketDataOfCounterOfParamValueOfClause_CounterNumber(String counterKey, ArrayList<String> countersKeys) {
        int counterNumber = getCounterNumberInConfig(counterKey, countersKeys);
        // A counter not written to the counter group has no number and gives an empty value.
        if (counterNumber == -1) return new byte[0];

        return Converter.intToByteArray_2(counterNumber, true);
    }

    private byte[] getPacketDataOfCounterOfParamValueOfClause_CounterStatus(String counterKey) {
        int statusCode = ScenarioCounterManager.getInstance().getCounterStatusCode(counterKey);
        // An undefined status gives an empty value instead of a code.
        if (statusCode == ScenarioCounterStatus.Undefined.getCode()) return new byte[0];
        return Converter.intToByteArray_2(statusCode, true);
    }

    private byte[] packCounterType(int code) {
        return new byte[]{(byte)code};
    }

    /**
     * Counter's entity as 2 bytes, resolved in the same order as clause entities, except that a
     * controller packs a state or an action by the clause's entity mode (1 state, 0 action) and
     * takes its command key from the counter. A controller key with another mode falls through to
     * the later checks.
     */
    private byte[] packCounterEntityNumber(Clause clause, ScenarioCounter counter, byte[] groupUse,
                                           ArrayList<String> scenariosKeys,
                                           ControllerIdentifier controllerIdentifier) {
        String entityKey = counter.getEntityKey();
        String entityCommandKey = counter.getEntityCommandKey();

        boolean isState = clause.getEntityMode() == 1;
        boolean isAction =  clause.getEntityMode() == 0;

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfMobileMac(entityKey)) {
            return getPackedDataOfMobileMac();
        }

        if (ScenarioManager.getInstance().getScenarioByKey(entityKey) != null) {
            return getPacketDataOfScenarioForClause(entityKey, scenariosKeys);
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(entityKey)) {
            if (isState) {
                return getPackedDataOfControllerState(entityKey, entityCommandKey, groupUse);
            }
            else if (isAction) {
                return getPackedDataOfControllerAction(entityKey, entityCommandKey, groupUse);
            }
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey)) {
            return getPackedDataOfChannel(entityKey, groupUse, controllerIdentifier);
        }

        if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(entityKey)) {
            return getPackedDataOfParam(entityKey, groupUse);
        }

        return new byte[0];
    }

    /**
     * The counter's entity value by the clause's entity mode; any other mode gives an empty value,
     * which makes the record shorter than 10 bytes so the counter is skipped.
     */
    private byte[] packCounterEntityValue(Clause clause, ScenarioCounter counter) {
        String entityKey = counter.getEntityKey();
        String entityCommandKey = counter.getEntityCommandKey();

        boolean isState = clause.getEntityMode() == 1;
        boolean isAction =  clause.getEntityMode() == 0;

        if (isState) {
            return packCounterEntityValue_State(counter.getConditionType(), entityKey, entityCommandKey, counter.getEntityValue(),
                    clause.getAddParam());
        }
        else if (isAction) {
            return packCounterEntityValue_Action(counter.getConditionType(), entityKey, entityCommandKey, counter.getEntityValue(),
                    clause.getAddParam());
        }

        return new byte[0];
    }

    /**
     * Value from a constant state; for channels the clause type derived from the counter's
     * condition type decides whether the SMS form is used.
     */
    private byte[] packCounterEntityValue_State(ScenarioCounterConditionType conditionType, String entityKey,
                                                String entityCommandKey, int entityValueInteger, int entityValueVariant) {
        String stateValue = ScenarioConstantStateManager.getInstance().getConstantStateValue(entityCommandKey);
        if (stateValue.equals("")) return new byte[0];

        if (ScenarioManager.getInstance().getScenarioByKey(entityKey) != null) {
            return getPacketDataOfConstantStateOfScenarioOfClause(stateValue);
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(entityKey)) {
            return getPacketDataOfConstantStateOfControllerOfClause(entityKey, stateValue, entityValueInteger);
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey)) {
            return getPacketDataOfConstantStateOfChannelOfClause(ScenarioCounterHelper.getClauseTypeByConditionType(conditionType),
                    stateValue, entityValueInteger, entityValueVariant);
        }

        return new byte[0];
    }

    /**
     * Value from a constant action; besides scenarios, controllers and channels it also handles
     * controller params and the mobile MAC.
     */
    private byte[] packCounterEntityValue_Action(ScenarioCounterConditionType conditionType, String entityKey,
                                                 String entityCommandKey, int entityValueInteger, int entityValueVariant) {
        String commandValue = ActionManager.getInstance().getConstantActionValue(entityCommandKey);
        if (commandValue.equals("")) return new byte[0];

        if (ScenarioManager.getInstance().getScenarioByKey(entityKey) != null) {
            return getPacketDataOfConstantActionOfScenarioOfClause(commandValue);
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(entityKey)) {
            return getPacketDataOfConstantActionOfControllerOfClause(entityKey, commandValue, entityValueInteger);
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey)) {
            return getPacketDataOfConstantActionOfChannelOfClause(ScenarioCounterHelper.getClauseTypeByConditionType(conditionType),
                    commandValue, entityValueInteger, entityValueVariant);
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(entityKey)) {
            return getPacketDataOfConstantActionOfParamOfClause(commandValue);
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfMobileMac(entityKey)) {
            return getPacketDataOfConstantActionOfMobileMacOfClause();
        }

        return new byte[0];
    }

    private byte[] packCounterConditionType(int conditionType) {
        return new byte[]{(byte)conditionType};
    }

    /**
     * Always 2 bytes; copying packed.length bytes leaves trailing zeros should Converter return
     * fewer.
     */
    private byte[] packCounterValue(int counterValue) {
        byte[] res = new byte[2];
        byte[] packed = Converter.intToByteArray_2(counterValue, true);
        System.arraycopy(packed, 0, res, 0, packed.length);
        return res;
    }

    /**
     * Same 2-byte packing for the counter's reset time.
     */
    private byte[] packCounterResetTime(int resetTime) {
        byte[] res = new byte[2];
        byte[] packed = Converter.intToByteArray_2(resetTime, true);
        System.arraycopy(packed, 0, res, 0, packed.length);
        return res;
    }

    /**
     * Linear search for the counter's position in the counter group; -1 when absent.
     */
    private int getCounterNumberInConfig(String counterKey, ArrayList<String> countersKeys) {
        for (int i = 0; i < countersKeys.size(); i++) {
            String curCounterKey = countersKeys.get(i);

            if (curCounterKey.equals(counterKey)) {
                return i;
            }
        }

        return -1;
    }

    private byte[] getPacketDataOfTimerOfParamValueOfClause(String timerKey, ArrayList<String> timersKeys) {
        int timerNumberInConfig = getTimerNumberInConfig(timerKey, timersKeys);
        // A timer not in the timer group gives an empty value, which leaves zeros in the block.
        if (timerNumberInConfig == -1) return new byte[0];

        return Converter.intToByteArray_2(timerNumberInConfig, true);
    }

    private int getTimerNumberInConfig(String timerKey, ArrayList<String> timersKeys) {
        for (int i = 0; i < timersKeys.size(); i++) {
            String curTimerKey = timersKeys.get(i);

            if (curTimerKey.equals(timerKey)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Value of a constant-action second parameter: the action value comes from parameter 2's key,
     * and the encoder is chosen by the kind of parameter 1; an unknown action value gives an empty
     * value.
     */
    private byte[] getPacketDataOfConstantActionOfParamValueOfClause(Clause clause) {
        String commandValue = ActionManager.getInstance().getConstantActionValue(clause.getKeyOfParam2());
        if (commandValue.equals("")) return new byte[0];

        String entityKey = clause.getKeyOfParam1();

        if (ScenarioManager.getInstance().getScenarioByKey(entityKey) != null) {
            return getPacketDataOfConstantActionOfScenarioOfClause(commandValue);
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfController(entityKey)) {
            return getPacketDataOfConstantActionOfControllerOfClause(entityKey, commandValue, clause.getValue());
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(entityKey)) {
            return getPacketDataOfConstantActionOfChannelOfClause(clause.getType(), commandValue, clause.getValue(), clause.getAddParam());
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(entityKey)) {
            return getPacketDataOfConstantActionOfParamOfClause(commandValue);
        }
        else if (UniversalKeyHelper_ControllerIdentifier.isKeyOfMobileMac(entityKey)) {
            return getPacketDataOfConstantActionOfMobileMacOfClause();
        }

        return new byte[0];
    }

    /**
     * Always returns an empty value.
     */
    private byte[] getPacketDataOfConstantActionOfParamOfClause(String commandValue) {
        return new byte[0];
    }

    private byte[] getPacketDataOfConstantActionOfChannelOfClause(ClauseType clauseType, String commandValue, int commandValueInteger,
                                                            int commandValueVariant) {
        // Unset numbers (Integer.MIN_VALUE) pack as 0; SMS-equality clauses then use the two-byte
        // variant form and others the common mapping.
        if (commandValueInteger == Integer.MIN_VALUE) {
            commandValueInteger = 0;
        }

        switch (clauseType) {
            case EqualSms:
                return getPacketDataOfConstantActionOfChannelOfClause_EqualSms(commandValueInteger, commandValueVariant);

            default:
                return getPacketDataOfConstantActionOfChannelOfClause_Common(commandValue, commandValueInteger);
        }
    }

    /**
     * Off and input-inactive pack 0, on and input-active pack 1, set-value, set-variant and
     * input-value pack the number; other commands give an empty value.
     */
    private byte[] getPacketDataOfConstantActionOfChannelOfClause_Common(String commandValue, int commandValueInteger) {
        if (commandValueInteger == Integer.MIN_VALUE) commandValueInteger = 0;

        if (commandValue.equals(ChannelCommandType.OutOff.toString())) {
            return Converter.intToByteArray_2(0, true);
        }
        else if (commandValue.equals(ChannelCommandType.OutOn.toString())) {
            return Converter.intToByteArray_2(1, true);
        }
        else if (commandValue.equals(ChannelCommandType.OutSetValue.toString())) {
            return Converter.intToByteArray_2(commandValueInteger, true);
        }
        else if (commandValue.equals(ChannelCommandType.OutSetVariant.toString())) {
            return Converter.intToByteArray_2(commandValueInteger, true);
        }
        else if (commandValue.equals(ChannelCommandType.InActive.toString())) {
            return Converter.intToByteArray_2(1, true);
        }
        else if (commandValue.equals(ChannelCommandType.InInactive.toString())) {
            return Converter.intToByteArray_2(0, true);
        }
        else if (commandValue.equals(ChannelCommandType.InValue.toString())) {
            return Converter.intToByteArray_2(commandValueInteger, true);
        }
        else {
            return new byte[0];
        }
    }

    private byte[] getPacketDataOfConstantActionOfChannelOfClause_EqualSms(int commandValueInteger, int commandValueVariant) {
        // Variant first, then number, each keeping only its low 8 bits.
        return new byte[]{(byte)commandValueVariant, (byte)commandValueInteger};
    }

    private byte[] getPacketDataOfStepPointerOfParamValueOfClause(String dataKey) {
        // Always two zero bytes; the key isn't read.
        return new byte[2];
    }

    private byte[] getPacketDataOfConstantActionOfMobileMacOfClause() {
        // Both bytes -1 stand for the mobile MAC entity.
        return new byte[]{-1, -1};
    }

    /**
     * The constant's value as 2 bytes; a missing constant gives an empty value.
     */
    private byte[] getPacketDataOfConstantOfParamValueOfClause(String constantKey) {
        ScenarioConstant scenarioConstant = ScenarioConstantManager.getInstance().getConstantByKey(constantKey);
        if (scenarioConstant == null) return new byte[0];

        int value = scenarioConstant.getValue();
        byte[] packedDataOfConstant = Converter.intToByteArray_2(value, true);

        return packedDataOfConstant;
    }

    /**
     * The OutSetVariant command packs the number as is; other commands are mapped through the
     * controller's mode to a channel value; an unknown controller gives an empty value.
     */
    private byte[] getPacketDataOfConstantActionOfControllerOfClause(String entityKey, String commandValue, int commandValueInteger) {
        if (commandValue.equals(ChannelCommandType.OutSetVariant.toString())) {
            return Converter.intToByteArray_2(commandValueInteger, true);
        }

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return new byte[0];
        } else {
            int commandValue2 = ControllersHelper.getChannelValueWithSignificantValueByControllerMode(commandValue, controller);
            return Converter.intToByteArray_2(commandValue2, true);
        }
    }

    /**
     * Stop packs as 0, Start as 1, anything else as -1, each in 2 bytes.
     */
    private byte[] getPacketDataOfConstantActionOfScenarioOfClause(String commandValue) {
        if (commandValue.equals(ScenarioCommand.Stop.getKey())) {
            return Converter.intToByteArray_2(0, true);
        }
        if (commandValue.equals(ScenarioCommand.Start.getKey())) {
            return Converter.intToByteArray_2(1, true);
        }
        return Converter.intToByteArray_2(-1, true);
    }

    /**
     * Expands the action into per-channel or per-param parts and packs those that address
     * controllerIdentifier. The groupChange parameter receives the use group from packStep. Parts
     * that fail to pack are dropped; the step fails only when no part is left.
     */
    private ArrayList<byte[]> getPacketDataOfParamsOfAction(String dataKey, byte[] groupChange,
                                                 ControllerIdentifier controllerIdentifier) {
        LinkedHashSet<Action> actionsFoSave = ActionManager.getInstance().convertActionsToActionsOfChannelOrParam(dataKey);

        ArrayList<byte[]> allPackedDataOfAction = new ArrayList<>();

        for(Action action : actionsFoSave) {
            if (!ActionManager.getInstance().getControllersIdentifiersOfAction(action).contains(controllerIdentifier)) continue;

            byte[] packedDataOfParamsOfAction = packStepAction(action, groupChange);
            if (packedDataOfParamsOfAction == null || packedDataOfParamsOfAction.length <= 0) continue;
            allPackedDataOfAction.add(packedDataOfParamsOfAction);
        }

        return allPackedDataOfAction;
    }

    /**
     * Same expansion without the controller filter, for the system-wide image.
     */
    private ArrayList<byte[]> getPacketDataOfParamsOfActionForAllControllers(String dataKey, byte[] groupChange) {
        LinkedHashSet<Action> actionsFoSave = ActionManager.getInstance().convertActionsToActionsOfChannelOrParam(dataKey);

        ArrayList<byte[]> allPackedDataOfAction = new ArrayList<>();

        for(Action action : actionsFoSave) {
            byte[] packedDataOfParamsOfAction = packStepAction(action, groupChange);
            if (packedDataOfParamsOfAction == null || packedDataOfParamsOfAction.length <= 0) continue;
            allPackedDataOfAction.add(packedDataOfParamsOfAction);
        }

        return allPackedDataOfAction;
    }

    /**
     * Action parameter block: byte 0 type 1, bytes 1..2 the target entity, byte 3 the value type,
     * bytes 4..5 the value, byte 6 -1 and bytes 7..8 zero. An empty entity, a value type of -1 or
     * an empty value give an empty block, which the callers drop.
     */
    private byte[] packStepAction(Action curAction, byte[] groupChange) {
        byte[] packedDataOfParamsOfAction = new byte[9];
        packedDataOfParamsOfAction[0] = 1;

        byte[] valueOfParam1 = getPacketDataOfEntityOfAction(curAction.getMasterType(), curAction.getMasterKey(), groupChange);

        if (valueOfParam1.length == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "packStepAction() " +
                    "RETURN, valueOfParam1.length == 0");
            return new byte[0];
        }

        System.arraycopy(valueOfParam1, 0, packedDataOfParamsOfAction, 1,
                2);

        byte typeOfParam2 = getTypeOfActionValue(curAction);

        if (typeOfParam2 == -1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "packStepAction() " +
                    "RETURN, typeOfParam2 == " + typeOfParam2);
            return new byte[0];
        }

        packedDataOfParamsOfAction[3] = typeOfParam2;

        // An unset value (Integer.MIN_VALUE) packs as 0.
        int value = curAction.getValue() == Integer.MIN_VALUE ? 0 : curAction.getValue();

        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG,
                "packStepAction() value = " + value);

        byte[] valueOfParam2 = getPacketDataOfEntityValueOfAction(curAction.getCommandKey(), value,
                curAction.getMasterKey(), curAction.getValueMasterType(), curAction.getValueMasterKey(),
                groupChange);

        if (valueOfParam2.length == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "packStepAction() " +
                    "RETURN, valueOfParam2.length == 0");
            return new byte[0];
        }

        System.arraycopy(valueOfParam2, 0, packedDataOfParamsOfAction,
                4,
                2);

        packedDataOfParamsOfAction[6] = -1;

        return packedDataOfParamsOfAction;
    }

    /**
     * Master type -2 is a param mask, 3 a channel and 4 a controller param; any other type gives
     * an empty entity and fails the action part.
     */
    private byte[] getPacketDataOfEntityOfAction(int masterType, String masterKey, byte[] groupUse) {
        switch (masterType) {
            case -2: return getPackedDataOfParamMask(masterKey, groupUse);
            case 3: return getPackedDataOfChannel(masterKey, groupUse);
            case 4: return getPackedDataOfParam(masterKey, groupUse);
            default: return new byte[0];
        }
    }

    /**
     * Finds a MAC in a group built by packControllersMacs. length / 7 recovers the count because
     * the group is 7n+1 bytes, and controller i's MAC starts at i*7+2, past the count byte and its
     * own zero byte. In a 15-byte group the second MAC is compared at 9..14 and yields 1. Not
     * found, or an empty group, gives -1.
     */
    private byte getControllerNumberInConfig(String controllerMac, byte[] groupUse) {
        byte[] macBytes = Converter.getByteArrayFromHexString(controllerMac);

        // 7 bytes per controller after the count byte: zero byte and 6 bytes of mac
        int countOfControllers = groupUse.length / 7;

        for (int i = 0; i < countOfControllers; i++) {
            byte[] curControllerMac = new byte[6];
            System.arraycopy(groupUse, i*7 + 1 + 1,
                    curControllerMac, 0, 6);
            if (Arrays.equals(macBytes, curControllerMac)) {
                return (byte)i;
            }
        }

        return -1;
    }

    /**
     * Only the command key, the value and the master key are used.
     */
    private byte[] getPacketDataOfEntityValueOfAction(String commandKey, int commandValue, String masterKey,
                                                      int masterType, String valueMasterKey,
                                                      byte[] groupUse) {
        return getPacketDataOfValueByCommandKey(commandKey, commandValue, masterKey);
    }

    /**
     * The command is resolved through the constant action registered under commandKey; its master
     * type selects channel, param or param-mask conversion. A missing action or another type gives
     * an empty value.
     */
    private byte[] getPacketDataOfValueByCommandKey(String commandKey, int value, String masterKey) {
        Action commandAction = ActionManager.getInstance().getConstantActionByKey(commandKey);
        if (commandAction == null) return new byte[0];

        switch (commandAction.getMasterType()) {
            case -2: return getPacketDataOfValueByCommandKeyOfParamMask(commandAction.getCommandKey(), value, masterKey);
            case 3: return getPacketDataOfValueByCommandKeyOfChannel(commandAction.getCommandKey(), value, masterKey);
            case 4: return getPacketDataOfValueByCommandKeyOfParam(commandAction.getCommandKey(), value, masterKey);
            default: return new byte[0];
        }
    }

    /**
     * Converts the value through the controller's channel definition; unset values become 0 and an
     * unknown controller gives an empty value.
     */
    private byte[] getPacketDataOfValueByCommandKeyOfChannel(String commandKey, int value, String masterKey) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return new byte[0];

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(masterKey);

        int valueAfterConvert = value == Integer.MIN_VALUE ? 0 : value;

        int commandValue = ControllersHelper.getChannelValueByCommandKeyAndChannelValue(controller, channelNumber, commandKey, valueAfterConvert);

        byte[] packedData = Converter.intToByteArray_2(commandValue, true);
        return packedData;
    }

    /**
     * Same conversion for a controller param.
     */
    private byte[] getPacketDataOfValueByCommandKeyOfParam(String commandKey, int value, String masterKey) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return new byte[0];

        int paramNumber = UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(masterKey);

        int valueAfterConvert = value == Integer.MIN_VALUE ? 0 : value;

        int commandValue = ControllersHelper.getParamValueByCommandKey(controller, paramNumber, commandKey, valueAfterConvert);

        byte[] packedData = Converter.intToByteArray_2(commandValue, true);
        return packedData;
    }

    /**
     * Same conversion for a param mask, with the number taken from the mask part of the key.
     */
    private byte[] getPacketDataOfValueByCommandKeyOfParamMask(String commandKey, int value, String masterKey) {
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(masterKey);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return new byte[0];

        int paramNumber = UniversalKeyHelper_ControllerIdentifier.getParamMaskNumberFromKey(masterKey);

        int valueAfterConvert = value == Integer.MIN_VALUE ? 0 : value;

        int commandValue = ControllersHelper.getParamMaskValueByCommandKey(controller, paramNumber, commandKey, valueAfterConvert);

        byte[] packedData = Converter.intToByteArray_2(commandValue, true);
        return packedData;
    }

    /**
     * Param-mask actions get an AND or OR value type from the controller's definition; every other
     * action gets 5.
     */
    private byte getTypeOfActionValue(Action curAction) {
        if (curAction.getMasterType() == ConfigHelper.ACTION_MASTER_TYPE_PARAMETER_MASK) return getTypeOfActionValue_ParamMask(curAction);
        return 5;
    }

    /**
     * A missing constant action for the command is created with value 0 and read back, so packing
     * can add entries to ActionManager. An unknown controller or a still missing action gives -1,
     * which fails the action part.
     */
    private byte getTypeOfActionValue_ParamMask(Action curAction) {
        String entityKey = curAction.getMasterKey();

        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(entityKey);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return -1;

        int curParamNumber = UniversalKeyHelper_ControllerIdentifier.getParamMaskNumberFromKey(entityKey);
        Action commandAction = ActionManager.getInstance().getConstantActionByKey(curAction.getCommandKey());

        if (commandAction == null) {
            ActionManager.getInstance().addConstantAction(curAction.getMasterType(), curAction.getCommandKey(), 0);
            commandAction = ActionManager.getInstance().getConstantActionByKey(curAction.getCommandKey());
            if (commandAction == null) return -1;
        }

        if (ControllersHelper.isParamMaskAnd(controller, curParamNumber, commandAction.getCommandKey())) return ConfigPackConstants.STEP_PARAM_TYPE_MASK_AND;
        return ConfigPackConstants.STEP_PARAM_TYPE_MASK_OR;
    }

    /**
     * Delay parameter block: byte 0 type 2, bytes 1..2 the delay value, bytes 3 and 6 -1, the rest
     * zero. Always exactly one block, even when the delay is missing.
     */
    private ArrayList<byte[]> getPacketDataOfParamsOfDelay(String dataKey) {
        byte[] packedDataOfParamsOfAction = new byte[9];
        packedDataOfParamsOfAction[0] = 2;

        byte[] valueOfParam1 = getPacketDataOfDelayValue(dataKey);
        System.arraycopy(valueOfParam1, 0, packedDataOfParamsOfAction, 1,
                2);

        byte typeOfParam2 = -1;
        packedDataOfParamsOfAction[3] = typeOfParam2;

        packedDataOfParamsOfAction[6] = -1;

        ArrayList<byte[]> allPackedDataOfAction = new ArrayList<>();
        allPackedDataOfAction.add(packedDataOfParamsOfAction);

        return allPackedDataOfAction;
    }

    private byte[] getPacketDataOfDelayValue(String dataKey) {
        ScenarioDelay delay = ScenarioDelayManager.getInstance().getDelayByKey(dataKey);

        // A missing delay packs as two zero bytes; an unset value packs as 0.
        if (delay == null) return new byte[2];

        byte[] packedData = Converter.intToByteArray_2(delay.getValue() == Integer.MIN_VALUE ? 0 :
                delay.getValue(), true);
        return packedData;
    }

    private ArrayList<byte[]> getPacketDataOfParamsOfNotification(String dataKey, List<String> notificationsKeys,
                                                                  ControllerIdentifier controllerIdentifier,
                                                                  byte[] groupChange) {
        LinkedHashSet<ControllerIdentifier> curNotificationControllersIdentifiers =
                ScenarioNotificationManager.getInstance().getControllersIdentifiersOfNotificationByNotificationKey(dataKey);
        // A notification is dropped unless the target is the all-controllers identifier or one of
        // the notification's controllers; equality with a freshly created all-controllers
        // identifier relies on equals.
        if (!controllerIdentifier.equals(ControllerIdentifierUtils.createIdentifierForConfigAllControllers())
                && !curNotificationControllersIdentifiers.contains(controllerIdentifier)) {
            return new ArrayList<>();
        }

        ScenarioNotification curNotification = ScenarioNotificationManager.getInstance().getNotificationByKey(dataKey);
        if (curNotification == null) {
            return new ArrayList<>();
        }

        ArrayList<byte[]> allPackedDataOfNotification = new ArrayList<>();

        byte[] packedDataOfParamsOfAction = packStepNotification(curNotification, notificationsKeys,
                                                groupChange);
        if (packedDataOfParamsOfAction == null || packedDataOfParamsOfAction.length <= 0) return allPackedDataOfNotification;
        allPackedDataOfNotification.add(packedDataOfParamsOfAction);

        return allPackedDataOfNotification;
    }

    /**
     * Notification parameter block: byte 0 -1, bytes 1..2 the controller's number in the passed
     * group, byte 3 type 8, bytes 4..5 the notification's index, byte 6 -1, bytes 7..8 the flags.
     * A controller or notification not found yields -1 in its field.
     */
    private byte[] packStepNotification(ScenarioNotification curNotification,
                                        List<String> notificationsKeys,
                                        byte[] groupChange) {
        byte[] packedDataOfParamsOfNotification = new byte[9];

        byte typeOfParam1 = -1;
        packedDataOfParamsOfNotification[0] = typeOfParam1;

        // The byte from getControllerNumberInConfig widens to int, so -1 stays -1 in the 2-byte
        // field.
        byte[] valuePacketDataOfParam1 = Converter.intToByteArray_2(getNumberOfControllerOfNotificationInGroupUse(curNotification, groupChange),
                true);

        System.arraycopy(valuePacketDataOfParam1, 0, packedDataOfParamsOfNotification, 1,
                2);

        byte typeOfParam2 = 8;

        packedDataOfParamsOfNotification[3] = typeOfParam2;

        byte[] valuePacketDataOfParam2 = Converter.intToByteArray_2(getPacketDataOfNotificationNumber(curNotification.getKey(), notificationsKeys), true);
        System.arraycopy(valuePacketDataOfParam2, 0, packedDataOfParamsOfNotification, 4,
                2);

        byte typeOfParam3 = -1;
        packedDataOfParamsOfNotification[6] = typeOfParam3;

        byte[] valuePacketDataOfParam3 = createValueOfParam3OfNotification(curNotification);

        System.arraycopy(valuePacketDataOfParam3, 0, packedDataOfParamsOfNotification, 7,
                2);

        return packedDataOfParamsOfNotification;
    }

    /**
     * Starts from two all-ones bytes; in the second, bit 7 is cleared when the notification should
     * be spoken aloud and bit 6 when it should vibrate. Spoken without vibration gives 0x7F.
     */
    private byte[] createValueOfParam3OfNotification(ScenarioNotification notification) {
        byte[] packedData = new byte[2];
        packedData[0] = -1;
        packedData[1] = -1;

        byte notificationNeedShowByVoice = addFlagSpeakAloudNotification(packedData[1], notification.isNeedSpeakAloud());
        packedData[1] = addFlagVibrateNotification(notificationNeedShowByVoice, notification.isNeedVibrate());

        return packedData;
    }

    private byte addFlagSpeakAloudNotification(byte flagsByte, boolean needSpeakAloud) {
        return (byte) HexHelper.setBitValue(flagsByte, 7, !needSpeakAloud ? 1 : 0);
    }

    private byte addFlagVibrateNotification(byte flagsByte, boolean needVibrate) {
        return (byte) HexHelper.setBitValue(flagsByte, 6, !needVibrate ? 1 : 0);
    }

    private int getNumberOfControllerOfNotificationInGroupUse(ScenarioNotification notification,
                                                              byte[] groupUse) {
        // Follows the notification's controller key to its identifier and MAC, then to its
        // position in the group.
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(notification.getControllerKey());
        String mac = ControllersManager.getInstance().getMacByControllerIdentifier(controllerIdentifier);
        return getControllerNumberInConfig(mac, groupUse);
    }

    private int getPacketDataOfNotificationNumber(String notificationKey, List<String> notificationsKeys) {
        // A null key or list, or a key not in the list, gives -1; otherwise the notification's
        // index in notificationsKeys.
        if (notificationKey == null || notificationsKeys == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPacketDataOfNotificationNumber() " +
                                "RETURN, 1 notificationKey = " + notificationKey + ", " +
                                "notificationsKeys = " + notificationsKeys);
            return -1;
        }
        int notificationIndex = CollectionHelper.getIndexOfElementInListOfString(notificationsKeys, notificationKey);
        if (notificationIndex < 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPacketDataOfNotificationNumber() " +
                    "RETURN, 2 notificationKey = " + notificationKey + ", " +
                    "notificationsKeys = " + Arrays.toString(notificationsKeys.toArray()));
            return -1;
        }
        return notificationIndex;
    }

    /**
     * Results of one step-packing pass: first list index and record count per scenario, the
     * finished steps group and the final record count. createGroupScenarios reads the two maps,
     * and removeStepsOfScenarioFromPackedSteps keeps them matching the record list.
     */
    private class StepsDataContainer {
        Map<String, Integer> firstStepNumbersByScenarioKeys = new HashMap<>();
        Map<String, Integer> stepsCountByScenarioKeys = new HashMap<>();
        byte[] packedData = new byte[0];
        int stepsCount = 0;
    }

    /**
     * Scenario group: one count byte, then one fixed-size record per scenario in scenariosKeys
     * order. A scenario without a first-step number gets the empty placeholder record, or is left
     * out when includeEmptyScenariosData is false. The buffer is sized for every scenario and
     * trimmed afterwards: three scenarios with 5-byte records and one left out give 11 bytes with
     * count 2. No scenarios gives an empty group.
     */
    private byte[] createGroupScenarios(Collection<String> scenariosKeys, StepsDataContainer stepsDataContainer,
                                        boolean includeEmptyScenariosData, boolean includeEmptyData) {
        if (scenariosKeys.size() == 0) return new byte[0];

        int scenarioDataLength = getSizeScenarioData(includeEmptyData);
        byte[] emptyScenarioData = getPackedDataOfEmptyScenario(includeEmptyData);
        byte[] packedScenariosData = new byte[scenariosKeys.size() * scenarioDataLength + 1];
        int scenariosEmptyPosition = 1;
        byte packedScenariosCount = 0;

        for (String scenarioKey : scenariosKeys) {
            byte[] packedDataOfScenario = getPackedDataOfScenarioForScenarioGroup(scenarioKey, stepsDataContainer, includeEmptyData);

            if (packedDataOfScenario.length == 0) {
                if (!includeEmptyScenariosData) continue;
                // The placeholder must be at least scenarioDataLength bytes long for the copy
                // below.
                packedDataOfScenario = emptyScenarioData;
            }
            packedScenariosCount++;
            System.arraycopy(packedDataOfScenario, 0, packedScenariosData, scenariosEmptyPosition,
                    scenarioDataLength);
            scenariosEmptyPosition += scenarioDataLength;
        }

        byte[] finalGroupData = new byte[scenariosEmptyPosition];
        System.arraycopy(packedScenariosData, 0, finalGroupData,0, scenariosEmptyPosition);
        // The count is written last, since only scenarios actually placed are counted; it keeps
        // its low 8 bits.
        finalGroupData[0] = packedScenariosCount;
        return finalGroupData;
    }

    /**
     * The placeholder constant is chosen to match the record size set by includeEmptyData.
     */
    private byte[] getPackedDataOfEmptyScenario(boolean includeEmptyData) {
        if (includeEmptyData) {
            return ConfigPackConstants.PACKED_DATA_OF_EMPTY_SCENARIO_STEPS_COUNT_ONE_CONTROLLER;
        } else {
            return ConfigPackConstants.PACKED_DATA_OF_EMPTY_SCENARIO_STEPS_COUNT_BACKUP;
        }
    }

    /**
     * Record layout: a zero byte, the first step index in 2 bytes, then the step count in 1 or 2
     * bytes. A missing scenario or a missing first-step number gives an empty record.
     */
    private byte[] getPackedDataOfScenarioForScenarioGroup(String scenarioKey,
                                                           StepsDataContainer stepsDataContainer,
                                                           boolean includeEmptyData) {
        if (ScenarioManager.getInstance().getScenarioByKey(scenarioKey) == null) return new byte[0];

        // zero byte, 2 bytes of first step number, then steps count
        int countOfStepsDataLength = getSizeStepsCount(includeEmptyData);
        byte[] packedData = new byte[3 + countOfStepsDataLength];
        packedData[0] = 0;

        int firstStepNumberInConfigOfScenario = getNumberOfFirstStepOfScenario(scenarioKey, stepsDataContainer);
        if (firstStepNumberInConfigOfScenario == -1) return new byte[0];

        byte[] firstStepData = Converter.intToByteArray_2(firstStepNumberInConfigOfScenario, true);
        System.arraycopy(firstStepData, 0, packedData, 1, 2);

        byte[] countStepsForScenarioData = getCountOfStepsOfScenario(stepsDataContainer, scenarioKey, includeEmptyData);
        if (countStepsForScenarioData.length == 0) return new byte[0];

        System.arraycopy(countStepsForScenarioData, 0, packedData, 3, countOfStepsDataLength);

        return packedData;
    }

    /**
     * A missing count packs as 0. With a 1-byte count only the first byte of Converter's 2-byte
     * form is kept; an exception gives an empty value, which makes the scenario's record empty.
     */
    private byte[] getCountOfStepsOfScenario(StepsDataContainer stepsDataContainer,
                                             String scenarioKey, boolean includeEmptyData) {
        int stepsCount = 0;
        try {
            Integer stepsCountFromMap = stepsDataContainer.stepsCountByScenarioKeys.get(scenarioKey);
            stepsCount = stepsCountFromMap != null ? stepsCountFromMap : 0 ;
        } catch (Exception e) {
            stepsCount = 0;
        }
        byte[] stepsCountData;
        try {
            stepsCountData = Converter.intToByteArray_2(stepsCount, true);
            if (includeEmptyData) return new byte[]{stepsCountData[0]};
            return stepsCountData;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCountOfStepsOfScenario() " + "Exception " + e);
            return new byte[0];
        }
    }

    /**
     * -1 when the scenario has no first-step entry.
     */
    private int getNumberOfFirstStepOfScenario(String scenarioKey, StepsDataContainer stepsDataContainer) {
        int firstStepNumberInConfigOfScenario = -1;
        try {
            Integer firstStepNumberInConfigOfScenarioFromMap = stepsDataContainer
                    .firstStepNumbersByScenarioKeys
                    .get(scenarioKey);
            firstStepNumberInConfigOfScenario = firstStepNumberInConfigOfScenarioFromMap != null ?
                    firstStepNumberInConfigOfScenarioFromMap : -1;
        } catch (Exception e) {
            firstStepNumberInConfigOfScenario = -1;
        }

        return firstStepNumberInConfigOfScenario;
    }

    /**
     * A 1-byte steps count pairs with 4-byte scenario records and a 2-byte count with 5-byte
     * records.
     */
    private int getSizeStepsCount(boolean includeEmptyData) {
        return includeEmptyData ? 1 : 2;
    }
    private int getSizeScenarioData(boolean includeEmptyData) {
        return includeEmptyData ? 4 : 5;
    }

    /**
     * Settings group: the 2-byte UTC offset in minutes followed by the sunrise/sunset data from
     * LocationHelper; the buffer size assumes the offset takes exactly 2 bytes.
     */
    private byte[] createGroupSettings(String systemKey) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupSettings() systemKey = " + systemKey);

        byte[] packedTimeZoneUtcOffsetInMinutes = packTimeZoneUtcOffset(systemKey);
        byte[] sunriseSunsetData = LocationHelper.getSunriseSunsetData(systemKey);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGroupSettings() " +
                "timeZoneUtcOffset_Minutes = " + Converter.bytesToHex(packedTimeZoneUtcOffsetInMinutes)
                + ", sunriseSunsetData.length = " + sunriseSunsetData.length);

        byte[] packedData = new byte[sunriseSunsetData.length + 2];

        System.arraycopy(packedTimeZoneUtcOffsetInMinutes,
                0,
                packedData,
                0,
                packedTimeZoneUtcOffsetInMinutes.length);

        System.arraycopy(sunriseSunsetData,
                0,
                packedData,
                packedTimeZoneUtcOffsetInMinutes.length,
                sunriseSunsetData.length);

        return packedData;
    }

    private byte[] packTimeZoneUtcOffset(String systemKey) {
        // Integer.MIN_VALUE means no offset is stored for the system, and the winter-time offset
        // from DateHelper is used instead.
        int timeZoneUtcOffsetInMinutes = Control.getInstance().getTimeZoneOffsetMinutes(systemKey) == Integer.MIN_VALUE ?
                DateHelper.getUtcOffset_Minutes_WinterTime() : Control.getInstance().getTimeZoneOffsetMinutes(systemKey);
        byte[] packedData = Converter.intToByteArray_2(timeZoneUtcOffsetInMinutes, true);
        return packedData;
    }

    /**
     * Assembles the image: 28-byte header, the groups in the fixed order timers, counters,
     * scenarios, steps, use, change, notifications, settings, then the 2-byte CRC. Each non-empty
     * group's header pointer is its absolute offset from the image start, and an empty group's
     * pointer is 0. With 17 bytes of timers, the timer pointer is 28 and counters begin at 45. The
     * length in the header covers header, groups and CRC.
     */
    private byte[] createConfig(byte[] groupUse, byte[] groupChange, byte[] groupTimers, byte[] groupCounters, byte[] groupSteps,
                                byte[] groupScenarios, byte[] groupNotifications, byte[] groupSettings) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createConfig() start");
        // 28 bytes of header, groups, 2 bytes of crc
        int configLength = 28 + groupUse.length + groupChange.length + groupTimers.length +
                groupCounters.length + groupSteps.length + groupScenarios.length
                + groupNotifications.length + groupSettings.length
                + 2;
        byte[] config = new byte[configLength];

        // The pointers are filled into this array while the groups are laid out; the copy into the
        // image right below has none yet and is overwritten once they are all known.
        byte[] header = createHeaderWithoutGroupsData(configLength);
        int configEmptyPosition = 0;

        System.arraycopy(header, 0, config, configEmptyPosition, 28);
        configEmptyPosition += 28;

        System.arraycopy(groupTimers, 0, config, configEmptyPosition, groupTimers.length);
        fillPointerGroupTimersToHeader(header, groupTimers.length == 0 ? 0 : configEmptyPosition);
        configEmptyPosition += groupTimers.length;

        System.arraycopy(groupCounters, 0, config, configEmptyPosition, groupCounters.length);
        fillPointerGroupCountersToHeader(header, groupCounters.length == 0 ? 0 : configEmptyPosition);
        configEmptyPosition += groupCounters.length;

        System.arraycopy(groupScenarios, 0, config, configEmptyPosition, groupScenarios.length);
        fillPointerGroupScenariosToHeader(header, groupScenarios.length == 0 ? 0 : configEmptyPosition);
        configEmptyPosition += groupScenarios.length;

        System.arraycopy(groupSteps, 0, config, configEmptyPosition, groupSteps.length);
        fillPointerGroupStepsToHeader(header, groupSteps.length == 0 ? 0 : configEmptyPosition);
        configEmptyPosition += groupSteps.length;

        System.arraycopy(groupUse, 0, config, configEmptyPosition, groupUse.length);
        fillPointerGroupUseToHeader(header, groupUse.length == 0 ? 0 : configEmptyPosition);
        configEmptyPosition += groupUse.length;

        System.arraycopy(groupChange, 0, config, configEmptyPosition, groupChange.length);
        fillPointerGroupChangeToHeader(header, groupChange.length == 0 ? 0 : configEmptyPosition);
        configEmptyPosition += groupChange.length;

        System.arraycopy(groupNotifications, 0, config, configEmptyPosition, groupNotifications.length);
        fillPointerGroupNotificationsToHeader(header, groupNotifications.length == 0 ? 0 : configEmptyPosition);
        configEmptyPosition += groupNotifications.length;

        System.arraycopy(groupSettings, 0, config, configEmptyPosition, groupSettings.length);
        fillPointerGroupSettingsToHeader(header, groupSettings.length == 0 ? 0 : configEmptyPosition);
        configEmptyPosition += groupSettings.length;

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createConfig() header = " + Converter.bytesToHex(header));

        // finally add header to config
        System.arraycopy(header, 0, config, 0, 28);

        // calc and add crc to config
        byte[] configForCrc = new byte[configLength];
        // The checksum is computed over a copy of the image; getCRC16 skips its last 2 bytes, so
        // it covers the header with pointers and all groups. At this point configEmptyPosition
        // equals configLength - 2, where the CRC is written.
        System.arraycopy(config, 0, configForCrc, 0, configForCrc.length);
        byte[] crcData = createCrc(configForCrc);
        System.arraycopy(crcData, 0, config, configEmptyPosition, 2);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createConfig() finish, config.length = " + configLength);
        return config;
    }

    /**
     * Header bytes 0..7 hold the version from the current time, 8..9 the total length and 10..11
     * the structure version; the pointer fields follow at 12 use, 14 change, 16 timers, 18 steps,
     * 20 scenarios, 22 settings, 24 notifications and 26 counters.
     */
    private byte[] createHeaderWithoutGroupsData(int configLength) {
        byte[] header = new byte[28];

        fillConfigVersionToHeader(header);
        fillConfigLengthToHeader(header, configLength);
        fillConfigStructureVersionToHeader(header);

        return header;
    }

    private void fillConfigVersionToHeader(byte[] header) {
        // The version is the packing time in milliseconds, so each pack writes a new version.
        byte[] packetData = Converter.longToByteArray_8(System.currentTimeMillis(), true);
        System.arraycopy(packetData, 0, header, 0, 8);
    }

    private void fillConfigLengthToHeader(byte[] header, int configLength) {
        byte[] packetData = Converter.intToByteArray_2(configLength, true);
        System.arraycopy(packetData, 0, header, 8, 2);
    }

    private void fillConfigStructureVersionToHeader(byte[] header) {
        // The structure version written into every header is 6.
        byte[] packetData = Converter.intToByteArray_2(6, true);
        System.arraycopy(packetData, 0, header, 10, 2);
    }

    private void fillPointerGroupUseToHeader(byte[] header, int configEmptyPosition) {
        // Each pointer field is the group's offset in 2 bytes, or 0 for an empty group.
        byte[] packetData = Converter.intToByteArray_2(configEmptyPosition, true);
        System.arraycopy(packetData, 0, header, 12, 2);
    }

    private void fillPointerGroupChangeToHeader(byte[] header, int configEmptyPosition) {
        byte[] packetData = Converter.intToByteArray_2(configEmptyPosition, true);
        System.arraycopy(packetData, 0, header, 14, 2);
    }

    private void fillPointerGroupTimersToHeader(byte[] header, int configEmptyPosition) {
        byte[] packetData = Converter.intToByteArray_2(configEmptyPosition, true);
        System.arraycopy(packetData, 0, header, 16, 2);
    }

    private void fillPointerGroupStepsToHeader(byte[] header, int configEmptyPosition) {
        byte[] packetData = Converter.intToByteArray_2(configEmptyPosition, true);
        System.arraycopy(packetData, 0, header, 18, 2);
    }

    private void fillPointerGroupScenariosToHeader(byte[] header, int configEmptyPosition) {
        byte[] packetData = Converter.intToByteArray_2(configEmptyPosition, true);
        System.arraycopy(packetData, 0, header, 20, 2);
    }

    private void fillPointerGroupSettingsToHeader(byte[] header, int configEmptyPosition) {
        byte[] packetData = Converter.intToByteArray_2(configEmptyPosition, true);
        System.arraycopy(packetData, 0, header, 22, 2);
    }

    private void fillPointerGroupNotificationsToHeader(byte[] header, int configEmptyPosition) {
        byte[] packetData = Converter.intToByteArray_2(configEmptyPosition, true);
        System.arraycopy(packetData, 0, header, 24, 2);
    }

    private void fillPointerGroupCountersToHeader(byte[] header, int configEmptyPosition) {
        byte[] packetData = Converter.intToByteArray_2(configEmptyPosition, true);
        System.arraycopy(packetData, 0, header, 26, 2);
    }

    /**
     * If computing the CRC throws, the two zero bytes are returned and written as the checksum.
     */
    private byte[] createCrc(byte[] configForCrc) {
        byte[] packetData = new byte[2];

        try {
            int crc = getCRC16(configForCrc);

            packetData = Converter.intToByteArray_2(crc, true);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCrc() Exception = " + e);
        }

        return packetData;
    }

    private int getCRC16(byte[] bytes) {
        CRC16 crc16 = new CRC16();
        // Stops 2 bytes short of the end, leaving out the CRC slot that is still zero.
        crc16.update(bytes, 0, bytes.length - 2);

        return crc16.getValue();
    }

    /**
     * Counter record: 1 type byte, 2 entity bytes, 2 entity-value bytes, 1 condition-type byte, 2
     * counter-value bytes and 2 reset-time bytes, 10 in total when entity and value each pack to 2
     * bytes; any other length makes the caller skip the counter. A counter on a discrete channel
     * is replaced, for packing only, by what convertCounterOfDiscreteChannelForPack returns;
     * nothing is written back to ScenarioCounterManager here. The groupUse parameter receives the
     * change group.
     */
    private byte[] packCounter(Clause clause, ScenarioCounter counter, byte[] groupUse,
                               ArrayList<String> scenariosKeys,
                               ControllerIdentifier controllerIdentifier) {
        LinkedHashSet<Controller> controllersList = ControllersManager.getInstance().getAllControllers();
        if (ScenarioCounterHelper.isCounterOfDiscreteChannel(counter, controllersList)) {
            counter = ScenarioCounterHelper.convertCounterOfDiscreteChannelForPack(counter);
        }

        byte[] conditionTypePacked = packCounterType(counter.getType().getCode());
        byte[] entityNumberPacked = packCounterEntityNumber(clause, counter, groupUse, scenariosKeys, controllerIdentifier);
        byte[] entityValuePacked = packCounterEntityValue(clause, counter);
        byte[] conditionTypeCounterPacked = packCounterConditionType(counter.getConditionType().getCode());
        byte[] counterValuePacked = packCounterValue(counter.getCounterValue());
        byte[] resetTimePacked = packCounterResetTime(counter.getResetTime());

        byte[] counterData = new byte[conditionTypePacked.length + entityNumberPacked.length + entityValuePacked.length +
                conditionTypeCounterPacked.length + counterValuePacked.length + resetTimePacked.length];

        int pos = 0;
        System.arraycopy(conditionTypePacked, 0, counterData, pos, conditionTypePacked.length);
        pos += conditionTypePacked.length;

        System.arraycopy(entityNumberPacked, 0, counterData, pos, entityNumberPacked.length);
        pos += entityNumberPacked.length;

        System.arraycopy(entityValuePacked, 0, counterData, pos, entityValuePacked.length);
        pos += entityValuePacked.length;

        System.arraycopy(conditionTypeCounterPacked, 0, counterData, pos, conditionTypeCounterPacked.length);
        pos += conditionTypeCounterPacked.length;

        System.arraycopy(counterValuePacked, 0, counterData, pos, counterValuePacked.length);
        pos += counterValuePacked.length;

        System.arraycopy(resetTimePacked, 0, counterData, pos, resetTimePacked.length);

        return counterData;
    }

}
