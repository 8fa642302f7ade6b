/*
 * Turns a packed binary scenario configuration into unpacked model objects: scenarios, timers,
 * counters, notification addresses, messages and notifications, delays, clauses, actions and the
 * steps that order them. unpack hands the bytes to ConfigParser. Conversion then builds the lists
 * that steps refer to by index, and only after that walks each scenario's steps. Runs of action or
 * clause steps for one controller are held back and flushed as a group, where several packed steps
 * may merge into one controller-command step. Instance fields carry the count of merged steps back
 * to the step loop, so step numbers stay contiguous.
 */
package com.mivolin.core_1msmartphone.model.config.pack;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.firebase.FirebaseUtils;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionsHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseParamType;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseType;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantState;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateHelper;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterConditionType;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterHelper;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterStatus;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterType;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelay;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressesManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessageHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimer;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.UndefinedControllerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesManager;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesUtils;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Each unpack call builds a fresh ConfigUnpackedData from the copied bytes. The two delta fields
 * are the only fields assigned outside the constructors, and every flush resets them.
 */
public class ConfigUnpacker {

    private static final String TAG = "1m_csbConfigUnpacker";
    private static final String TAG_LOG = "csbConfigUnpacker ";

    // значение, которым в конфигурации обозначается контроллер, к которому привязана конфигурация
    private static final byte CONTROLLER_NUMBER_CONTROLLER_OF_CONFIG = (byte)-1;

    // значение-заглушка: контроллер не задан
    private static final byte CONTROLLER_NUMBER_UNDEFINED = (byte)-2;

    /**
     * Number of packed clause steps absorbed by the last clause flush; each merged group of n
     * steps adds n-1. convertPrevClausesOfSameControllerToClauses resets it to 0 on entry, and the
     * step loop subtracts it from remapStepNumber right after every flush call, so flushing an
     * empty group subtracts nothing.
     */
    private int mAddDeltaStepsCountOfComplexClauses = 0;
    /**
     * Same as the clause count, but for action flushes. Example: three held action steps numbered
     * 0, 1 and 2 that map to one controller command become one step numbered 0 and leave 2 here.
     * The loop's counter then drops from 3 to 1, so the next step is numbered 1.
     */
    private int mAddDeltaStepsCountOfComplexActions = 0;

    /**
     * Private copy of the packed bytes, made by either constructor, which unpack passes to
     * ConfigParser.
     */
    private byte[] mConfig;
    /**
     * Given to every scenario and to every newly decoded notification address; a null key becomes
     * an empty string for addresses but is passed to Scenario unchanged.
     */
    private String mSystemKey;
    /**
     * Searched by MAC after a config controller number has been mapped through the Use or Change
     * list, and by identifier when a counter clause is applied; also passed to the
     * discrete-channel checks of clauses and counters.
     */
    private LinkedHashSet<Controller> mControllers;
    /**
     * Source of action keys: ActionsHelper.getActionKey looks up a command key under a master type
     * here, both for each action's command and for param 2 of action-mode clauses.
     */
    private Set<Action> mConstantActions;
    /**
     * Source of constant-state keys for param 2 of state-mode clauses, looked up by master type
     * and a command or state key.
     */
    private Set<ScenarioConstantState> mConstantStates;
    /**
     * Read only when there is no source controller; a notification step's number is then a plain
     * index into this list.
     */
    private List<ScenarioNotification> mNotificationsOfSystem;
    /**
     * Copied as the result's address list when there is no source controller, keeping its order.
     */
    private List<ScenarioNotificationAddress> mNotificationsAddressesOfSystem;
    /**
     * Copied as the result's message list when there is no source controller, keeping its order.
     */
    private List<ScenarioNotificationMessage> mNotificationsMessagesOfSystem;

    // контроллер, к которому привязана конфигурация
    // если null, то уведомления, их адреса и сообщения берутся из уже существующих уведомлений системы
    private Controller mControllerOfConfigSource;

    /**
     * Takes a source controller and leaves the three system notification lists empty. The array
     * and collections are copied, so later changes the caller makes to them don't reach this
     * instance, though the elements themselves are shared. With a non-null source, addresses,
     * messages and notifications are decoded from the config's own notification data.
     */
    public ConfigUnpacker(byte[] config, String systemKey, LinkedHashSet<Controller> controllers, Set<Action> constantActions, Set<ScenarioConstantState> constantStates, Controller controllerOfConfigSource) {
        mConfig = new byte[config.length];
        System.arraycopy(config, 0, mConfig, 0, config.length);
        mSystemKey = systemKey;
        mControllers = new LinkedHashSet<>();
        mControllers.addAll(controllers);
        mConstantActions = new HashSet<>();
        mConstantActions.addAll(constantActions);
        mConstantStates = new HashSet<>();
        mConstantStates.addAll(constantStates);
        mNotificationsOfSystem = new ArrayList<>();
        mNotificationsAddressesOfSystem = new ArrayList<>();
        mNotificationsMessagesOfSystem = new ArrayList<>();
        mControllerOfConfigSource = controllerOfConfigSource;
    }

    /**
     * Leaves the source controller null, so notifications are taken by number from the given
     * system list, and addresses and messages are those of the system. A controller number of -1
     * is then not mapped to a fixed controller: clauses with it take the broadcast path and their
     * values are read unsigned.
     */
    public ConfigUnpacker(byte[] config, String systemKey, LinkedHashSet<Controller> controllers, Set<Action> constantActions, Set<ScenarioConstantState> constantStates, ArrayList<ScenarioNotification> notificationsOfSystem, ArrayList<ScenarioNotificationAddress> notificationsAddressesOfSystem, ArrayList<ScenarioNotificationMessage> notificationsMessagesOfSystem) {
        // Each list argument must be non-null, because its size is logged before anything is
        // copied.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ConfigUnpacker() systemKey = " + systemKey + ", controllersOfSystem.size  = " + controllers.size() + ", notificationsOfSystem.size = " + notificationsOfSystem.size() + ", notificationsAddressesOfSystem.size = " + notificationsAddressesOfSystem.size() + ", notificationsMessagesOfSystem.size = " + notificationsMessagesOfSystem.size());
        mConfig = new byte[config.length];
        System.arraycopy(config, 0, mConfig, 0, config.length);
        mSystemKey = systemKey;
        mControllers = new LinkedHashSet<>(controllers);
        mConstantActions = new HashSet<>(constantActions);
        mConstantStates = new HashSet<>(constantStates);
        mNotificationsOfSystem = new ArrayList<>(notificationsOfSystem);
        mNotificationsAddressesOfSystem = new ArrayList<>(notificationsAddressesOfSystem);
        mNotificationsMessagesOfSystem = new ArrayList<>(notificationsMessagesOfSystem);
    }

    /**
     * isServer only reaches ConfigParser.parse. The checked exception can only come from parsing,
     * because conversion declares none. Failures while converting are caught inside, per list, per
     * counter or per scenario, so one bad scenario doesn't stop the others.
     */
    public ConfigUnpackedData unpack(boolean isServer, String systemKeyAsSender, boolean isLearningMode) throws ConfigUnpackException {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unpack() start");
        ConfigParsedData parsedData = new ConfigParser(mConfig).parse(isServer);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unpack() data has been parsed");
        ConfigUnpackedData data = convertParsedDataToUnpackedData(parsedData, systemKeyAsSender, isLearningMode);
        return data;
    }

    /**
     * The order matters. Timers and counters must exist before steps, because clauses look them up
     * by index; a dropped counter keeps its index until the steps are read. Addresses and messages
     * must exist before steps, because notifications resolve their numbers against them. Counter
     * clauses also update the counters already built here.
     */
    private ConfigUnpackedData convertParsedDataToUnpackedData(ConfigParsedData parsedData, String systemKeyAsSender, boolean isLearningMode) {
        ConfigUnpackedData res = new ConfigUnpackedData();
        res.timeOfCreation = convertTimeOfCreation(parsedData.configVersion);
        res.configStructureVersion = parsedData.configStructureVersion;
        res.timeZoneUtcOffset = convertTimeZoneUtcOffset(parsedData.groupSettingsData.timeZoneUtcOffset_Minutes);
        res.existDataOfSunriseSunset = isExistDataOfSunriseSunset(parsedData.groupSettingsData.sunriseSunsetData);
        res.scenarios = createScenariosWithoutTitles(parsedData.groupScenariosData);
        res.timers = createTimers(parsedData.groupTimersData);
        // Without a source controller, the system's addresses and messages are copied in their
        // existing order, because notifications then come ready-made from the system list.
        // Otherwise they are decoded from the config, so that notification records can point at
        // them by position.
        res.notificationsAddresses = mControllerOfConfigSource == null ? new LinkedHashSet<>(mNotificationsAddressesOfSystem) : createNotificationsAddresses(parsedData);
        res.notificationsMessages = mControllerOfConfigSource == null ? new LinkedHashSet<>(mNotificationsMessagesOfSystem) : createNotificationsMessages(parsedData);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertParsedDataToUnpackedData() res.notificationsAddresses.size = " + res.notificationsAddresses.size() + ", res.notificationsMessages.size = " + res.notificationsMessages.size());
        res.counters = createCounters(parsedData.countersData, parsedData);
        // Fills res.steps, actions, clauses, delays and notifications; each of these collections
        // is created on first use if it is still null.
        convertAndFillParsedStepsToUnpackedData(parsedData, res, systemKeyAsSender, isLearningMode);
        res.counters.removeAll(Collections.singleton(null));
        return res;
    }

    /**
     * A single failing record empties the whole list, not just that entry, so every notification
     * address number then resolves to an empty key. Positions in the set follow the record order,
     * and notification records index addresses by that position.
     */
    private LinkedHashSet<ScenarioNotificationAddress> createNotificationsAddresses(ConfigParsedData parsedData) {
        LinkedHashSet<ScenarioNotificationAddress> res = new LinkedHashSet<>();
        try {
            for (byte[] curNotificationsAddress : parsedData.notificationsData.notificationsAddresses) {
                ScenarioNotificationAddress curAddressItem = createNotificationAddressByParsedData(curNotificationsAddress);
                res.add(curAddressItem);
            }
        }
        catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNotificationsAddresses() Exception = " + e);
            res = new LinkedHashSet<>();
        }
        return res;
    }

    /**
     * Records are UTF-8 text. Smartphone-style values and other values get different types,
     * providers and key reuse. Both get an empty title, which createNotificationByNumberInConfig
     * fills once a notification supplies the provider.
     */
    private ScenarioNotificationAddress createNotificationAddressByParsedData(byte[] parsedNotificationAddressData) {
        String addressValue = Converter.byteArrayToStringUtf8(parsedNotificationAddressData);
        if (SmartphonesUtils.isValueOfScenarioNotificationAddressOfSmartphone(addressValue)) {
            return createNotificationAddressByParsedData_Smartphones(addressValue);
        } else {
            return createNotificationAddressByParsedData_BeforeSmartphones(addressValue);
        }
    }

    /**
     * ThisDevice and the Undefined provider are provisional. When a notification uses this
     * address, its provider is copied onto the address and the type is recomputed from the
     * provider and the value.
     */
    private ScenarioNotificationAddress createNotificationAddressByParsedData_BeforeSmartphones(String addressValue) {
        String addressKey = ScenarioNotificationAddressHelper.createKeyForAddress();
        ScenarioNotificationAddressType addressType = ScenarioNotificationAddressType.ThisDevice;
        NotificationProviderType provider = NotificationProviderType.Undefined;
        ScenarioNotificationAddress res = new ScenarioNotificationAddress(addressKey, addressType, addressValue, "", (mSystemKey == null ? "" : mSystemKey), provider);
        return res;
    }

    /**
     * A 16-byte UID form is converted to the 20-byte form first, so lookups and the stored value
     * use one form. An existing key is reused only when a known smartphone has this value and the
     * address manager holds a Firebase CustomSmartphone address with the same system key and
     * value; otherwise a new key is made.
     */
    private ScenarioNotificationAddress createNotificationAddressByParsedData_Smartphones(String addressValue) {
        if (SmartphonesUtils.isUidByMacAndUid16Bytes(addressValue)) {
            addressValue = SmartphonesUtils.convertUidByMacAndUid16BytesToUid20Bytes(addressValue);
        }
        ScenarioNotificationAddressType addressType = ScenarioNotificationAddressType.CustomSmartphone;
        NotificationProviderType provider = NotificationProviderType.Firebase;

        Smartphone smartphone = SmartphonesManager.getInstance().getSmartphoneByValueOfNotificationAddress(addressValue);
        String systemKey = mSystemKey == null ? "" : mSystemKey;
        String addressKey;
        if (smartphone == null) {
            addressKey = ScenarioNotificationAddressHelper.createKeyForAddress();
        } else {
            ScenarioNotificationAddress address = ScenarioNotificationAddressesManager.getInstance().getAddressByProviderTypeAddressTypeSystemKeyAndValue(systemKey, provider, addressType, addressValue);
            addressKey = address == null ? ScenarioNotificationAddressHelper.createKeyForAddress() : address.getKey();
        }
        return new ScenarioNotificationAddress(addressKey, addressType, addressValue, "", systemKey, provider);
    }

    /**
     * As with addresses, one failing record empties the whole list, so message numbers then
     * resolve to an empty key. Every message gets a new key; nothing is matched against existing
     * messages.
     */
    private LinkedHashSet<ScenarioNotificationMessage> createNotificationsMessages(ConfigParsedData parsedData) {
        LinkedHashSet<ScenarioNotificationMessage> res = new LinkedHashSet<>();
        try {
            for (byte[] curNotificationsMessage : parsedData.notificationsData.notificationsMessages) {
                ScenarioNotificationMessage curMessageItem = createNotificationMessageByParsedData(curNotificationsMessage);
                res.add(curMessageItem);
            }
        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNotificationsMessages() Exception = " + e);
            res = new LinkedHashSet<>();
        }
        return res;
    }

    private ScenarioNotificationMessage createNotificationMessageByParsedData(byte[] parsedNotificationMessageData) {
        String messageValue = Converter.byteArrayToStringUtf8(parsedNotificationMessageData);
        String messageKey = ScenarioNotificationMessageHelper.createNewKeyForMessage();
        ScenarioNotificationMessage res = new ScenarioNotificationMessage(messageKey, messageValue);
        return res;
    }

    /**
     * The config version value is treated as a creation timestamp and formatted as a short,
     * date-first string in the device locale.
     */
    private String convertTimeOfCreation(long timeOfCreation) {
        return DateHelper.getDateAndTimeInLocaleFormat_Short_DateFirst(AppCore.getContext(), timeOfCreation);
    }

    private String convertTimeZoneUtcOffset(int timeZoneUtcOffset_Minutes) {
        return DateHelper.convertMinutesToHoursAndMinutes(timeZoneUtcOffset_Minutes);
    }

    /**
     * Data counts as present only when it is non-null, differs from the empty pattern
     * LocationHelper creates, and is exactly 1460 bytes long. The null test comes first, so the
     * later checks never see null.
     */
    private boolean isExistDataOfSunriseSunset(byte[] sunriseSunsetData) {
        boolean res = true;
        if ((sunriseSunsetData == null)||(Arrays.equals(sunriseSunsetData, LocationHelper.createNullSunriseSunsetData()))||(sunriseSunsetData.length != 1460)) {
            res = false;
        }
        return res;
    }

    /**
     * Only the parsed scenarios are counted. Each gets the system key, an empty title and a
     * 1-based number, so index i of res.scenarios matches index i of
     * parsedData.groupScenariosData, which step conversion relies on. Scenarios of type -1 are
     * still created here and simply receive no steps.
     */
    private ArrayList<Scenario> createScenariosWithoutTitles(ArrayList<ConfigParsedDataScenario> parsedScenarios) {
        ArrayList<Scenario> res = new ArrayList<>();
        int count = 0;
        for (ConfigParsedDataScenario curScenarioData : parsedScenarios) {
            Scenario curScenario = new Scenario(mSystemKey, "", ++count);
            res.add(curScenario);
        }
        return res;
    }

    /**
     * The list index is the timer number that timer clauses read from param 1, so records must
     * stay in order.
     */
    private ArrayList<ScenarioTimer> createTimers(ArrayList<byte[]> parsedTimers) {
        ArrayList<ScenarioTimer> res = new ArrayList<>();
        for (byte[] curTimerData : parsedTimers) {
            ScenarioTimer timer = createTimerByParsedTimerData(curTimerData);
            res.add(timer);
        }
        return res;
    }

    private ScenarioTimer createTimerByParsedTimerData(byte[] parsedTimerData) {
        // Each record is converted by Converter to a long tick count, with the flag set to true;
        // its length is not checked here.
        long ticks = Converter.byteArrayToLong(parsedTimerData, true);
        ScenarioTimer res = new ScenarioTimer(ticks);
        return res;
    }

    /**
     * Failures are isolated per record, unlike addresses and messages, where one failure empties
     * the whole list.
     */
    private ArrayList<ScenarioCounter> createCounters(ArrayList<byte[]> parsedDatasOfCounters, ConfigParsedData parsedData) {
        ArrayList<ScenarioCounter> res = new ArrayList<>();
        for (byte[] curParsedCountersData : parsedDatasOfCounters) {
            try {
                ScenarioCounter curCounter = createCounterByParsedCounterData(curParsedCountersData, parsedData);
                res.add(curCounter);
            } catch(Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCounters() Exception = " + e + ", curCounterData = " + Converter.bytesToHex(curParsedCountersData));
                // Later counters keep their numbers for the counter clauses; the empty place is
                // removed after the steps.
                res.add(null);
            }
        }
        return res;
    }

    /**
     * Counter record layout: byte 0 is the type. Bytes 1-2 are the entity number (controller, then
     * channel or param). Bytes 3-4 are the starting value. Byte 5 is the condition type. Bytes 6-7
     * are the threshold, and bytes 8-9 the reset value. A record shorter than 10 bytes throws, and
     * createCounters keeps an empty place for it until the steps are read.
     */
    private ScenarioCounter createCounterByParsedCounterData(byte[] parsedCounterData, ConfigParsedData parsedData) throws ConfigUnpackException {
        // Each counter gets a fresh key, so counter clauses refer to counters by list position;
        // getCounterKey later maps that position to this key.
        String counterKey = ScenarioCounterHelper.createKey();
        byte typeCode = parsedCounterData[0];
        ScenarioCounterType type = ScenarioCounterType.getTypeByCode(typeCode);
        byte[] entityNumberBytes = new byte[2];
        System.arraycopy(parsedCounterData, 1, entityNumberBytes, 0,2);
        // Only the second entity byte is kept as the counter's entity number, made unsigned by the
        // mask. For example, bytes 0x01 0x85 give 133. The first byte, the controller number, is
        // read separately below.
        int entityNumber = (int)entityNumberBytes[1];
        entityNumber = entityNumber & 0xFF;
        byte[] entityStartingValueBytes = new byte[2];
        System.arraycopy(parsedCounterData, 3, entityStartingValueBytes, 0,2);
        // Signedness of the starting value follows the entity. It is unsigned when the controller
        // number is -1 and there is no source controller; otherwise it comes from the controller's
        // channel or param settings, found through the Change list.
        int entityStartingValue = Converter.byteArrayToInt(entityStartingValueBytes, isSignedByEntityNumberBytes(entityNumberBytes, parsedData, true));
        byte conditionTypeCode = parsedCounterData[5];
        ScenarioCounterConditionType conditionType = ScenarioCounterConditionType.getTypeByCode(conditionTypeCode);
        byte[] thresholdValueBytes = new byte[2];
        System.arraycopy(parsedCounterData, 6, thresholdValueBytes, 0,2);
        // Read signed, then masked to 16 bits, so the result always lies in 0..65535; a value read
        // as -1 becomes 65535.
        int thresholdValue = Converter.byteArrayToInt(thresholdValueBytes, true);
        thresholdValue = thresholdValue & 0xFFFF;
        byte[] resetValueBytes = new byte[2];
        System.arraycopy(parsedCounterData, 8, resetValueBytes, 0,2);
        // Unlike the threshold, the reset value is not masked and keeps whatever sign the
        // conversion gives.
        int resetValue = Converter.byteArrayToInt(resetValueBytes, true);

        byte controllerOnNumberInConfig = getControllerNumberInConfigFromEntityNumber(entityNumberBytes);
        // The controller comes from the Change list; -1 maps to the source controller when one is
        // set, and a null result aborts this counter.
        Controller controller = getControllerByNumberInConfig_GroupChange(controllerOnNumberInConfig, parsedData);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCounterByParsedCounterData() THROW EXCEPTION, controller == null, controllerNumberInConfig = " + controllerOnNumberInConfig + ", parsedData.groupUseMacsOfControllers.size() = " + parsedData.groupUseMacsOfControllers.size());
            throw new ConfigUnpackException();
        }
        // The number is either 126 as read, or the byte with bit 7 cleared and, for channels,
        // converted to UI numbering by the controller's helper.
        int channelOrParamNumber = getChannelOrParamNumberFromEntityNumberBytes(entityNumberBytes, controller.getHelper());
        // Entity key choice: 126 gives the universal internet-clause key, and an undefined channel
        // number gives the controller's own key. A channel-flagged number gives a channel key and
        // anything else a param key. For example, bytes 0x00 0x03 name channel 3 of controller 0
        // (after helper conversion), and 0x00 0x85 name param 5.
        String entityKey = channelOrParamNumber == 126 ? ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_KEY :
                                                                        (channelOrParamNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED ? UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller) :
                                                                                (isEntityChannel(entityNumberBytes) ? UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, channelOrParamNumber) :
                                                                                        UniversalKeyHelper_ControllerIdentifier.createKeyForParamByNumber(controller, channelOrParamNumber)));
        // Looked up from the starting value. updateCounterDataByClause later replaces it with a
        // constant action or state key, once a clause shows which mode the counter is used in.
        String entityCommandKey = (isEntityChannel(entityNumberBytes) ? ControllersHelper.getCommandKeyByChannelValue(controller, channelOrParamNumber, entityStartingValue) :
                ControllersHelper.getCommandKeyByParamValue(controller, channelOrParamNumber, entityStartingValue));

        ScenarioCounter counter = new ScenarioCounter(counterKey, type, entityNumber, entityStartingValue, conditionType, thresholdValue, resetValue, "", entityKey, entityCommandKey);
        return counter;
    }

    /**
     * Scenarios are converted one by one in list order, and a failure inside one scenario ends
     * only that scenario's conversion.
     */
    private void convertAndFillParsedStepsToUnpackedData(ConfigParsedData parsedData, ConfigUnpackedData res, String systemKeyAsSender, boolean isLearningMode) {
        for (int curScenarioNumber = 0; curScenarioNumber < res.scenarios.size(); curScenarioNumber++) {
            convertAndFillParsedStepsOfScenarioToUnpackedData(parsedData, res, curScenarioNumber, systemKeyAsSender, isLearningMode);
        }
    }

    /**
     * Walks this scenario's slice of groupStepsData: countOfSteps entries starting at
     * numberOfFirstStep. Action steps, and clause steps other than timer and counter clauses, are
     * held in ordered maps keyed by their remapped number while the controller stays the same. Any
     * other step, or a change of controller, flushes the held group first, so output order matches
     * input order. At most one of the two maps holds steps at any time, since an action flushes
     * held clauses and a clause flushes held actions.
     */
    private void convertAndFillParsedStepsOfScenarioToUnpackedData(ConfigParsedData parsedData, ConfigUnpackedData res, int scenarioNumber, String systemKeyAsSender, boolean isLearningMode) {
        ConfigParsedDataScenario curScenarioData = parsedData.groupScenariosData.get(scenarioNumber);
        // сценарий не задан
        if (curScenarioData.type == -1){
            return;
        }
        String scenarioKey = res.scenarios.get(scenarioNumber).getKey();
        int firstStepNumber = curScenarioData.numberOfFirstStep;
        int countOfSteps = curScenarioData.countOfSteps;
        LinkedHashMap<Integer, byte[]> curComplexActionSteps = new LinkedHashMap<>();
        LinkedHashMap<Integer, byte[]> curComplexClauseSteps = new LinkedHashMap<>();
        // Cleared again once the held actions have been flushed and the new group has started.
        boolean forceCreateNewComplexAction = false;
        // Controller number of the open clause group. The undefined value marks that no group is
        // open, and any step that isn't a clause of the same controller resets it.
        byte lastClauseControllerOfCurComplexClauseSteps = CONTROLLER_NUMBER_UNDEFINED;
        // Kind of the most recent action step, direct or inverse. Other step types leave it
        // unchanged, so it still names the kind of the held actions when a delay, clause or
        // notification flushes them.
        int previousStepType = ConfigPackConstants.STEP_TYPE_UNDEFINED;
        // Step number in the unpacked scenario. It grows by one per packed step and shrinks by the
        // merge count after each flush, so merged steps leave no gaps. It is also the key under
        // which held steps are stored.
        int remapStepNumber = 0;
        // Controller number of the open action group; the undefined value marks that no group is
        // open.
        byte lastActionControllerOfCurComplexActionSteps = CONTROLLER_NUMBER_UNDEFINED;
        for (int curStepNumber = firstStepNumber; curStepNumber < firstStepNumber + countOfSteps; curStepNumber++) {
            try {
                // A step index outside groupStepsData throws here and is handled like any other
                // conversion failure of this scenario.
                byte[] curStepData = parsedData.groupStepsData.get(curStepNumber);
                // Clearing the bit at STEP_TYPE_LAST_BIT_NUMBER makes a step type match whether or
                // not that bit is set; getStepTypeOfClause clears it the same way.
                byte curStepType = (byte) HexHelper.setBitValue(curStepData[0], ConfigPackConstants.STEP_TYPE_LAST_BIT_NUMBER, 0);
                // type of the action steps already held in the open group
                int stepTypeOfCurComplexActionSteps = previousStepType;
                // при смене прямого действия на инверсное (и наоборот) действия больше не объединяются
                if (curStepType == ConfigPackConstants.STEP_TYPE_ACTION) {
                    if (previousStepType == ConfigPackConstants.STEP_TYPE_DISCRETE_REVERSE) {
                        forceCreateNewComplexAction = true;
                    }
                    previousStepType = ConfigPackConstants.STEP_TYPE_ACTION;
                } else if (curStepType == ConfigPackConstants.STEP_TYPE_DISCRETE_REVERSE) {
                    if (previousStepType == ConfigPackConstants.STEP_TYPE_ACTION) {
                        forceCreateNewComplexAction = true;
                    }
                    previousStepType = ConfigPackConstants.STEP_TYPE_DISCRETE_REVERSE;
                }
                switch (curStepType) {
                    // Action
                    case ConfigPackConstants.STEP_TYPE_ACTION:
                        // Action Inverse
                    case ConfigPackConstants.STEP_TYPE_DISCRETE_REVERSE: {
                        // Held clauses end at an action, and their merge count is subtracted
                        // before this action takes its number.
                        convertPrevClausesOfSameControllerToClauses(curComplexClauseSteps, scenarioKey, res, parsedData);
                        remapStepNumber -= mAddDeltaStepsCountOfComplexClauses;
                        curComplexClauseSteps = new LinkedHashMap<>();

                        byte controllerOnNumberInConfig = getControllerNumberInConfigFromStepData(curStepData, (byte)1);
                        // A new action group starts on a change of controller or on a
                        // direct/inverse switch. Otherwise the action joins the group, so the
                        // flush can merge it with its neighbours into one controller command.
                        if ((controllerOnNumberInConfig != lastActionControllerOfCurComplexActionSteps)||(forceCreateNewComplexAction)) {
                            convertPrevActionsOfSameControllerToActions(curComplexActionSteps, scenarioKey, res, parsedData, stepTypeOfCurComplexActionSteps);
                            remapStepNumber -= mAddDeltaStepsCountOfComplexActions;
                            curComplexActionSteps = new LinkedHashMap<>();
                            lastActionControllerOfCurComplexActionSteps = controllerOnNumberInConfig;
                            forceCreateNewComplexAction = false;
                        }

                        // Held, not converted yet: its number is only final after earlier merges,
                        // and the flush may merge it into a neighbour.
                        curComplexActionSteps.put(Integer.valueOf(remapStepNumber), curStepData);
                        // Resetting the clause controller makes a later clause start a new clause
                        // group, even for the same controller.
                        lastClauseControllerOfCurComplexClauseSteps = CONTROLLER_NUMBER_UNDEFINED;

                        break;
                    }

                    // TimerDelay
                    case ConfigPackConstants.STEP_TYPE_DELAY:
                        // A delay ends both groups. Actions are flushed first, but since only one
                        // map can hold steps, the order doesn't change the numbering.
                        convertPrevActionsOfSameControllerToActions(curComplexActionSteps, scenarioKey, res, parsedData, previousStepType);
                        remapStepNumber -= mAddDeltaStepsCountOfComplexActions;
                        curComplexActionSteps = new LinkedHashMap<>();

                        convertPrevClausesOfSameControllerToClauses(curComplexClauseSteps, scenarioKey, res, parsedData);
                        remapStepNumber -= mAddDeltaStepsCountOfComplexClauses;
                        curComplexClauseSteps = new LinkedHashMap<>();

                        // The delay takes the number left after both subtractions, which is the
                        // next free number after the merged steps.
                        convertStepDataToDelay(curStepData, scenarioKey, remapStepNumber, res);
                        lastActionControllerOfCurComplexActionSteps = CONTROLLER_NUMBER_UNDEFINED;
                        lastClauseControllerOfCurComplexClauseSteps = CONTROLLER_NUMBER_UNDEFINED;

                        break;

                    // If
                    case ConfigPackConstants.STEP_TYPE_CLAUSE_LESS:
                    case ConfigPackConstants.STEP_TYPE_CLAUSE_GREATER:
                    case ConfigPackConstants.STEP_TYPE_CLAUSE_LESS_EQUAL:
                    case ConfigPackConstants.STEP_TYPE_CLAUSE_GREATER_EQUAL:
                    case ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL:
                    case ConfigPackConstants.STEP_TYPE_CLAUSE_NOT_EQUAL:
                    case ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL_PHONE:
                    case ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL_SMS: {
                        convertPrevActionsOfSameControllerToActions(curComplexActionSteps, scenarioKey, res, parsedData, previousStepType);
                        remapStepNumber -= mAddDeltaStepsCountOfComplexActions;
                        curComplexActionSteps = new LinkedHashMap<>();

                        // Param 1's type decides the clause path: timer and counter clauses stand
                        // alone, while all others are grouped by controller.
                        byte typeOfParam1 = getTypeOfParam(curStepData, 1);
                        // таймер
                        if (typeOfParam1 == 3) {
                            convertPrevClausesOfSameControllerToClauses(curComplexClauseSteps, scenarioKey, res, parsedData);
                            remapStepNumber -= mAddDeltaStepsCountOfComplexClauses;
                            curComplexClauseSteps = new LinkedHashMap<>();

                            // The timer is looked up by its number in res.timers, which
                            // createTimers filled before the steps.
                            convertStepDataToClause_Timer(curStepData, res, scenarioKey, remapStepNumber);

                            lastActionControllerOfCurComplexActionSteps = CONTROLLER_NUMBER_UNDEFINED;
                            lastClauseControllerOfCurComplexClauseSteps = CONTROLLER_NUMBER_UNDEFINED;
                        // счётчик
                        } else if (typeOfParam1 == 10) {
                            convertPrevClausesOfSameControllerToClauses(curComplexClauseSteps, scenarioKey, res, parsedData);
                            remapStepNumber -= mAddDeltaStepsCountOfComplexClauses;
                            curComplexClauseSteps = new LinkedHashMap<>();

                            // Converted at once; converting it also writes the clause's status and
                            // mode into the referenced counter.
                            convertStepDataToClause_Counter(curStepData, res, scenarioKey, remapStepNumber);

                            lastActionControllerOfCurComplexActionSteps = CONTROLLER_NUMBER_UNDEFINED;
                            lastClauseControllerOfCurComplexClauseSteps = CONTROLLER_NUMBER_UNDEFINED;
                        } else {
                            byte controllerOnNumberInConfig = getControllerNumberInConfigFromStepData(curStepData, (byte) 1);
                            // Consecutive clauses of one controller stay in one group, so that
                            // channel clauses describing one controller command can be merged.
                            if (controllerOnNumberInConfig != lastClauseControllerOfCurComplexClauseSteps) {
                                convertPrevClausesOfSameControllerToClauses(curComplexClauseSteps, scenarioKey, res, parsedData);
                                remapStepNumber -= mAddDeltaStepsCountOfComplexClauses;
                                curComplexClauseSteps = new LinkedHashMap<>();
                                lastClauseControllerOfCurComplexClauseSteps = controllerOnNumberInConfig;
                            }

                            curComplexClauseSteps.put(Integer.valueOf(remapStepNumber), curStepData);
                            // With the action group closed, the next action opens a new group.
                            lastActionControllerOfCurComplexActionSteps = CONTROLLER_NUMBER_UNDEFINED;
                        }
                        break;
                    }

                    // Notification
                    case ConfigPackConstants.STEP_TYPE_NOTIFICATION:

                        convertPrevActionsOfSameControllerToActions(curComplexActionSteps, scenarioKey, res, parsedData, previousStepType);
                        remapStepNumber -= mAddDeltaStepsCountOfComplexActions;
                        curComplexActionSteps = new LinkedHashMap<>();

                        convertPrevClausesOfSameControllerToClauses(curComplexClauseSteps, scenarioKey, res, parsedData);
                        remapStepNumber -= mAddDeltaStepsCountOfComplexClauses;
                        curComplexClauseSteps = new LinkedHashMap<>();

                        // Resolved by number, either from the system's notifications or from the
                        // config's notification records, depending on whether a source controller
                        // is set.
                        convertStepDataToNotification(curStepData, scenarioKey, remapStepNumber, res, parsedData, systemKeyAsSender, isLearningMode);
                        lastActionControllerOfCurComplexActionSteps = CONTROLLER_NUMBER_UNDEFINED;
                        lastClauseControllerOfCurComplexClauseSteps = CONTROLLER_NUMBER_UNDEFINED;

                        break;

                    // If по MAC мобильного устройства
                    case ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL_MOBILE_MAC:

                        convertPrevActionsOfSameControllerToActions(curComplexActionSteps, scenarioKey, res, parsedData, previousStepType);
                        remapStepNumber -= mAddDeltaStepsCountOfComplexActions;
                        curComplexActionSteps = new LinkedHashMap<>();

                        // Added to the held clauses and flushed in the same pass, so the MAC
                        // clause is converted before the next step is read.
                        curComplexClauseSteps.put(Integer.valueOf(remapStepNumber), curStepData);
                        convertPrevClausesOfSameControllerToClauses(curComplexClauseSteps, scenarioKey, res, parsedData);
                        remapStepNumber -= mAddDeltaStepsCountOfComplexClauses;
                        curComplexClauseSteps = new LinkedHashMap<>();

                        lastActionControllerOfCurComplexActionSteps = CONTROLLER_NUMBER_UNDEFINED;
                        lastClauseControllerOfCurComplexClauseSteps = CONTROLLER_NUMBER_UNDEFINED;

                        break;

                    // Any other step type produces nothing, but remapStepNumber still advances by
                    // one for it below.
                    default:
                        break;
                }
            }
            catch(ConfigUnpackException e) {
                // A conversion failure ends this scenario: neither its remaining steps nor any
                // held group are converted.
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertAndFillParsedStepsOfScenarioToUnpackedData() ConfigUnpackException = " + e);
                removeAllEntitiesOfScenarioFromUnpackedData(scenarioKey, res);
                return;
            }
            catch(Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertAndFillParsedStepsOfScenarioToUnpackedData() Exception = " + e);
                removeAllEntitiesOfScenarioFromUnpackedData(scenarioKey, res);
                return;
            }
            // Counts every packed step, including ones that will later merge; each flush subtracts
            // the surplus.
            remapStepNumber++;
        }

        // Flushes whatever group is still held when the scenario ends; at most one of the two is
        // non-empty.
        try {
            convertPrevActionsOfSameControllerToActions(curComplexActionSteps, scenarioKey, res, parsedData, previousStepType);
            convertPrevClausesOfSameControllerToClauses(curComplexClauseSteps, scenarioKey, res, parsedData);
        }
        catch(ConfigUnpackException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertAndFillParsedStepsOfScenarioToUnpackedData() Exception = " + e);
            removeAllEntitiesOfScenarioFromUnpackedData(scenarioKey, res);
        }
    }

    private void removeAllEntitiesOfScenarioFromUnpackedData(String scenarioKey, ConfigUnpackedData unpacedData) {
    }

    /**
     * Param 2, not param 1, carries the notification: its type must be 8, and its value, read
     * unsigned, is the notification number. Param 3's value is the visual type.
     */
    private void convertStepDataToNotification(byte[] stepData, String scenarioKey, int remapStepNumber, ConfigUnpackedData res, ConfigParsedData parsedData, String systemKeyAsSender, boolean isLearningMode) throws ConfigUnpackException {
        byte stepParamType1 = getTypeOfParam(stepData, 2);
        if (stepParamType1 != 8) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertStepDataToNotification() EXCEPTION, typeOfParam1 != ConfigPackConstants.STEP_PARAM_TYPE_NOTIFICATION, stepData = " + Converter.bytesToHex(stepData));
            throw new ConfigUnpackException();
        }
        int notificationOfNumberInConfig = getNotificationNumberInConfig(stepData);
        ScenarioNotification notification = getNotificationByNumberInConfig(stepData, notificationOfNumberInConfig, parsedData, res);
        if (notification == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertStepDataToNotification() THROW ConfigUnpackException, notification == NULL, notificationNumberInConfig = " + notificationOfNumberInConfig);
            throw new ConfigUnpackException();
        }
        // In learning mode, the system key inside the notification's controller key is rewritten
        // through ScenarioNotificationManager, and the notification is then read back from the
        // manager by key.
        if (isLearningMode) {
            notification = updateSystemKeyInControllerKeyOfNotification(notification, systemKeyAsSender);
        }
        // This class uses step kind 3 for notification steps, 2 for delays, 1 for clauses and 0
        // for actions.
        ScenarioStep step = new ScenarioStep(scenarioKey, remapStepNumber, 3, notification.getKey());
        if (res.notifications == null) {
            res.notifications = new LinkedHashSet<>();
        }
        res.notifications.add(notification);
        if (res.steps == null) {
            res.steps = new LinkedHashSet<>();
        }
        res.steps.add(step);
    }

    private ScenarioNotification updateSystemKeyInControllerKeyOfNotification(ScenarioNotification notification, String systemKeyAsSender) {
        ScenarioNotificationManager.getInstance().updateSystemKeyInControllerKeyOfNotification(notification, systemKeyAsSender);
        notification = ScenarioNotificationManager.getInstance().getNotificationByKey(notification.getKey());
        return notification;
    }

    private int getNotificationNumberInConfig(byte[] stepData) throws ConfigUnpackException {
        return getValueOfParamFromStepData(stepData, (byte)2, false);
    }

    /**
     * A non-null source controller means notifications are built from the config records;
     * otherwise they are looked up among the system's notifications.
     */
    private ScenarioNotification getNotificationByNumberInConfig(byte[] stepData, int notificationNumberInConfig, ConfigParsedData parsedData, ConfigUnpackedData res) throws ConfigUnpackException {
        if (mControllerOfConfigSource == null) {
            return getNotificationByNumberFromExistNotifications(notificationNumberInConfig);
        } else {
            return createNotificationByNumberInConfig(stepData, notificationNumberInConfig, parsedData, res);
        }
    }

    /**
     * A number at or beyond the list size gives null, which convertStepDataToNotification turns
     * into a ConfigUnpackException.
     */
    private ScenarioNotification getNotificationByNumberFromExistNotifications(int notificationNumberInConfig) {
        ScenarioNotification notification = null;
        if (notificationNumberInConfig < mNotificationsOfSystem.size()) {
            notification = mNotificationsOfSystem.get(notificationNumberInConfig);
        }
        return notification;
    }

    /**
     * Notification record layout: bytes 0-1 hold the provider code, bytes 2-3 the address number
     * and bytes 4-5 the message number, each read unsigned. The numbers index the address and
     * message lists already built in res; a number past the end yields an empty key, not an error.
     * Any exception, such as a notification number past the record list or a record shorter than 6
     * bytes, becomes a ConfigUnpackException.
     */
    private ScenarioNotification createNotificationByNumberInConfig(byte[] stepData, int notificationNumberInConfig, ConfigParsedData parsedData, ConfigUnpackedData res) throws ConfigUnpackException {
        ScenarioNotification notification = new ScenarioNotification();
        try {
            byte[] notificationData = parsedData.notificationsData.notifications.get(notificationNumberInConfig);
            byte[] providerTypeBytes = new byte[2];
            System.arraycopy(notificationData, 0, providerTypeBytes, 0, 2);
            NotificationProviderType providerType = NotificationProviderType.getTypeByCode(Converter.byteArrayToInt(providerTypeBytes, false));
            byte[] keyOfAddressBytes = new byte[2];
            System.arraycopy(notificationData, 2, keyOfAddressBytes, 0, 2);
            String keyOfAddress = getKeyOfNotificationAddressByNumber(Converter.byteArrayToInt(keyOfAddressBytes, false), getAddressesKeysFromUnpackedData(res));
            ArrayList<String> keysOfAddresses = new ArrayList<>();
            keysOfAddresses.add(keyOfAddress);
            byte[] keyOfMessageBytes = new byte[2];
            System.arraycopy(notificationData, 4, keyOfMessageBytes, 0, 2);
            String keyOfMessage = getKeyOfNotificationMessageByNumber(Converter.byteArrayToInt(keyOfMessageBytes, false), getMessagesKeysFromUnpackedData(res));
            String controllerKey = getControllerKeyOfNotification();
            int visualType = getVisualTypeOfNotification(stepData);
            notification.setProvider(providerType);
            notification.setKeysOfAddresses(keysOfAddresses);
            notification.setKeyOfMessage(keyOfMessage);
            notification.setControllerKey(controllerKey);
            notification.setVisualType(visualType);

            // The address chosen by this notification is completed now, because only the
            // notification record carries the provider. Provider, recomputed type and title are
            // set on the address found by key in res.
            ScenarioNotificationAddress address = ScenarioNotificationAddressHelper.getAddressByKey(res.notificationsAddresses, keyOfAddress);
            if (address != null) {
                address.setProvider(notification.getProvider());
                ScenarioNotificationAddressType curAddressType = ScenarioNotificationAddressHelper.getAddressTypeByProviderAndValue(notification.getProvider(), address.getRawValue());
                address.setType(curAddressType);
                String addressTitle = createTitleForNotificationAddress(address);
                address.setTitle(addressTitle);

                // An address shared by all systems gets the common system key. If the address
                // manager already has such an address for this provider and type, the notification
                // points at that key instead of the newly decoded one.
                if (ScenarioNotificationAddressHelper.isAddressOfAnySystems(providerType, curAddressType)) {
                    address.setSystemKey(ScenarioNotificationAddressHelper.getSystemKeyForAddressOfAnySystem());
                    // если такой адрес уже есть, то уведомление ссылается на него
                    ScenarioNotificationAddress existAddress = ScenarioNotificationAddressesManager.getInstance().getAddressOfAnySystemsByProviderTypeAndAddressType(providerType, curAddressType);
                    if (existAddress != null) {
                        keysOfAddresses = new ArrayList<>(Collections.singletonList(existAddress.getKey()));
                        notification.setKeysOfAddresses(keysOfAddresses);
                    }
                }
            }
        }
        catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNotificationByNumberInConfig() Exception = " + e);
            throw new ConfigUnpackException();
        }
        return notification;
    }

    /**
     * Only the Firebase, Sms and Call providers get a title; any other provider leaves it empty.
     */
    private String createTitleForNotificationAddress(ScenarioNotificationAddress address) {
        switch (address.getProvider()) {
            case Firebase:
                return createTitleForNotificationAddress_Firebase(address);
            case Sms:
            case Call:
                return createTitleForNotificationAddress_CallSms(address);
        }
        return "";
    }

    private String createTitleForNotificationAddress_Firebase(ScenarioNotificationAddress address) {
        if (SmartphonesUtils.isValueOfScenarioNotificationAddressOfSmartphone(address.getRawValue())) {
            return createTitleForNotificationAddress_Firebase_Smartphones(address);
        } else {
            return createTitleForNotificationAddress_Firebase_BeforeSmartphones(address);
        }
    }

    /**
     * Uses the description of the known smartphone, or the localized undefined text when no
     * smartphone has this value.
     */
    private String createTitleForNotificationAddress_Firebase_Smartphones(ScenarioNotificationAddress address) {
        Smartphone smartphoneByValueOfNotificationAddress = SmartphonesManager.getInstance().getSmartphoneByValueOfNotificationAddress(address.getRawValue());
        String res = smartphoneByValueOfNotificationAddress == null ? AppCore.getContext().getString(R.string.undefined) : smartphoneByValueOfNotificationAddress.getDescription();
        return res;
    }

    /**
     * Compares the raw value with this device's FCM id to choose between the this-device and
     * other-device texts.
     */
    private String createTitleForNotificationAddress_Firebase_BeforeSmartphones(ScenarioNotificationAddress address) {
        String res;
        if (address.getRawValue().equals(FirebaseUtils.getDeviceIdForFCM())) {
            res = AppCore.getContext().getString(R.string.notification_address_type_this_device);
        }else {
            res = AppCore.getContext().getString(R.string.notification_address_type_other_device);
        }
        return res;
    }

    /**
     * Only the all-stored-phone-numbers type gets a title; other call or SMS addresses stay
     * untitled.
     */
    private String createTitleForNotificationAddress_CallSms(ScenarioNotificationAddress address) {
        return address.getType() == ScenarioNotificationAddressType.PhoneNumberAllStored ? ScenarioNotificationAddressType.PhoneNumberAllStored.getTitle() : "";
    }

    /**
     * Called only while building notifications from the config, which happens only when a source
     * controller is set.
     */
    private String getControllerKeyOfNotification() {
        ControllerIdentifier controllerIdentifier = mControllerOfConfigSource == null ? ControllerIdentifierUtils.createUndefined() : mControllerOfConfigSource.getIdentifier();
        String res = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controllerIdentifier);
        return res;
    }

    private int getVisualTypeOfNotification(byte[] stepData) throws ConfigUnpackException {
        return getValueOfParamFromStepData(stepData, (byte)3, false);
    }

    private List<String> getAddressesKeysFromUnpackedData(ConfigUnpackedData res) {
        return ScenarioNotificationAddressHelper.getKeysOfAddressesAsArrayList(res.notificationsAddresses);
    }

    private List<String> getMessagesKeysFromUnpackedData(ConfigUnpackedData res) {
        return ScenarioNotificationMessageHelper.getKeysOfMessages(res.notificationsMessages);
    }

    /**
     * A number at or beyond the list size, including any number when the list is empty, maps to an
     * empty key instead of failing.
     */
    private String getKeyOfNotificationAddressByNumber(int number, List<String> keysOfAddresses) {
        return (number >= keysOfAddresses.size()) ? "" : keysOfAddresses.get(number);
    }

    private String getKeyOfNotificationMessageByNumber(int number, List<String> keysOfMessages) {
        return (number >= keysOfMessages.size()) ? "" : keysOfMessages.get(number);
    }

    /**
     * Param 1 must have type 2, and its value, read unsigned, becomes the ScenarioDelay.
     */
    private void convertStepDataToDelay(byte[] stepData, String scenarioKey, int remapStepNumber, ConfigUnpackedData res) throws ConfigUnpackException {
        byte stepParamType1 = getTypeOfParam(stepData, 1);
        if (stepParamType1 != 2) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertStepDataToDelay() EXCEPTION, typeOfParam1 != ConfigPackConstants.STEP_PARAM_TYPE_DELAY, stepData = " + Converter.bytesToHex(stepData));
            throw new ConfigUnpackException();
        }
        int delaySeconds = getValueOfDelayFromStepData(stepData);
        ScenarioDelay delay = new ScenarioDelay(delaySeconds);
        ScenarioStep step = new ScenarioStep(scenarioKey, remapStepNumber, 2, delay.getKey());
        if (res.delays == null) {
            res.delays = new LinkedHashSet<>();
        }
        res.delays.add(delay);
        if (res.steps == null) {
            res.steps = new LinkedHashSet<>();
        }
        res.steps.add(step);
    }

    /**
     * Converts one held run of action steps of a single controller. Walking the held steps in
     * order, each position either merges with the steps after it into one controller action, or
     * becomes a single channel, param or param-mask action. It merges when the controller has
     * command keys and the entity isn't an independent channel. Produced steps are numbered upward
     * from the first held number, one per produced action, and each merge of n steps adds n-1 to
     * mAddDeltaStepsCountOfComplexActions.
     */
    private void convertPrevActionsOfSameControllerToActions(LinkedHashMap<Integer, byte[]> actionSteps, String scenarioKey, ConfigUnpackedData res, ConfigParsedData parsedData, int previousStepType) throws ConfigUnpackException {
        mAddDeltaStepsCountOfComplexActions = 0;
        if (actionSteps.size() == 0) {
            return;
        }
        Integer[] stepsNumbers = CollectionHelper.getSetOfIntegerAsArray(actionSteps.keySet());
        // LinkedHashMap keeps insertion order, so the first key is the lowest number in the run.
        int startStepNumber = actionSteps.keySet().iterator().next();
        int curStepNumberOfSeveralSteps = 0;
        while (curStepNumberOfSeveralSteps < stepsNumbers.length) {
            byte[] curActionData = actionSteps.get(stepsNumbers[curStepNumberOfSeveralSteps]);
            int countOfActionSteps;

            // контроллер действия берётся из группы Use
            byte controllerOnNumberInConfig = getControllerNumberInConfigFromStepData(curActionData, (byte)1);
            Controller controller = getControllerByNumberInConfig_GroupUse(controllerOnNumberInConfig, parsedData);
            if (controller == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertPrevActionsOfSameControllerToActions() THROW EXCEPTION, controller == null, controllerNumberInConfig = " + controllerOnNumberInConfig + ", parsedData.groupUseMacsOfControllers.size() = " + parsedData.groupUseMacsOfControllers.size());
                throw new ConfigUnpackException();
            }
            // For controllers with command keys, several channel values can form one command. The
            // number of values that command covers decides how many held steps it consumes.
            boolean isControllerHasCommandKeys = ControllersHelper.getAllCommandsKeysOfController(controller).size() > 0;
            boolean isActionOfChannel = isActionOrClauseOfChannel(curActionData, (byte)1);
            int channelOrParamNumber = getChannelOrParamNumberFromStepData(curActionData, (byte)1, controller.getHelper());
            // Signedness is judged for an action, so the controller is looked up through the Use
            // list.
            boolean isEntityValueSigned = isSigned(curActionData, parsedData, false);
            int entityValue = getValueOfControllerEntityFromStepData(curActionData, (byte) 2, isEntityValueSigned);
            String actionControllerCommandKey = (isActionOfChannel ? ControllersHelper.getCommandKeyByChannelValue(controller, channelOrParamNumber, entityValue) :
                    ControllersHelper.getCommandKeyByParamValue(controller, channelOrParamNumber, entityValue));

            boolean isControllerHasIndependentEntity = isActionOfChannel && ControllersHelper.isChannelIndependent(controller, channelOrParamNumber);
            if ((isControllerHasCommandKeys)&&(!isControllerHasIndependentEntity)) {
                // Number of channels or params the command sets, for example 2 when it covers two
                // channels; that many held steps, starting at the current one, are consumed.
                countOfActionSteps = (isActionOfChannel ? ControllersHelper.getChannelsValuesByCommandKey_SignificantFirst(controller, actionControllerCommandKey, entityValue) :
                        ControllersHelper.getParamsValuesByCommandKey(controller, actionControllerCommandKey, entityValue)).size();
                if (countOfActionSteps > 1) {
                    mAddDeltaStepsCountOfComplexActions += (countOfActionSteps - 1);
                }

                // Takes the next count held numbers. If fewer remain, getStepsNumbers throws and
                // the scenario stops converting.
                Integer[] stepsNumbersForActionChannelsNumbersValuesAsList = getStepsNumbers(stepsNumbers, curStepNumberOfSeveralSteps, countOfActionSteps);
                ArrayList<byte[]> severalSteps = getSeveralSteps(actionSteps, stepsNumbersForActionChannelsNumbersValuesAsList);
                // Values are collected from every consumed step so that a channel command reflects
                // all of them; for params, only the current step's value is used below.
                ArrayList<Integer> entityValuesOfActions = getValuesOfActions(severalSteps, isEntityValueSigned);
                LinkedHashMap<Integer, Integer> actionChannelsNumbersValues;
                if (isActionOfChannel) {
                    actionChannelsNumbersValues = ControllersHelper.getChannelsValuesByCommandKey_SignificantFirst(controller, actionControllerCommandKey, entityValuesOfActions);
                } else {
                    actionChannelsNumbersValues = ControllersHelper.getParamsValuesByCommandKey(controller, actionControllerCommandKey, entityValue);
                }
                if (!isActionsCorrespondChannelsOrParamsValues(severalSteps, actionChannelsNumbersValues, parsedData)) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertPrevActionsOfSameControllerToActions() throw new ConfigUnpackException, isActionsCorrespondChannelsOrParamsValues == FALSE");
                    throw new ConfigUnpackException();
                }
                // The merged action is numbered startStepNumber, which counts produced actions,
                // not consumed held steps.
                createStepOfAction_Controller(controller, actionControllerCommandKey, ControllersHelper.getControllerCommandValueByCommandKeyAndChannelsValues(controller, actionControllerCommandKey, actionChannelsNumbersValues), startStepNumber, scenarioKey, res);
            } else {
                if (isActionOfChannel) {
                    // Channel actions also receive the action kind, so inverse actions get the
                    // inverse command.
                    createStepOfAction_Channel(controller, channelOrParamNumber, entityValue, startStepNumber, scenarioKey, res, previousStepType);
                } else {
                    createStepOfAction_ParamOrParamMask(controller, channelOrParamNumber, entityValue, startStepNumber, scenarioKey, res, curActionData);
                }
                countOfActionSteps = 1;
            }
            // Advances by the number of consumed steps, while startStepNumber advances by one per
            // produced action.
            curStepNumberOfSeveralSteps += countOfActionSteps;
            startStepNumber++;
        }
    }

    /**
     * Any unreadable value returns an empty list instead of throwing, which leaves the command
     * lookup with no values.
     */
    private ArrayList<Integer> getValuesOfActions(ArrayList<byte[]> severalSteps, boolean isSigned) {
        ArrayList<Integer> res = new ArrayList<>();
        for (byte[] curActionData : severalSteps) {
            try {
                int entityValue = getValueOfControllerEntityFromStepData(curActionData, (byte) 2, isSigned);
                res.add(Integer.valueOf(entityValue));
            } catch (ConfigUnpackException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValuesOfActions() Exception = " + e + ", curActionData = " + Converter.bytesToHex(curActionData));
                return new ArrayList<>();
            }
        }
        return res;
    }

    /**
     * Param 1 must be of channel-or-param type. The first byte of its value's two-byte form, as
     * produced by Converter.intToByteArray_2, is the controller number in the config.
     */
    private byte getControllerNumberInConfigFromStepData(byte[] stepData, byte paramNumber) throws ConfigUnpackException {
        verifyParamTypeIsChannelOrParam(stepData, paramNumber);
        int entityNumberAndType = getValueOfParamFromStepData(stepData, paramNumber, true);
        byte[] entityNumberAndTypeBytes = Converter.intToByteArray_2(entityNumberAndType, true);
        byte res = entityNumberAndTypeBytes[0];
        return res;
    }

    private byte getControllerNumberInConfigFromEntityNumber(byte[] entityNumberAndTypeBytes) {
        byte res = entityNumberAndTypeBytes[0];
        return res;
    }

    /**
     * The second byte of the two-byte form holds the entity number, with bit 7 as the
     * channel/param flag. After the -2 check, the number is made unsigned and bit 7 is cleared, so
     * 0x85 gives param 5. A channel such as 0x03 is then mapped from model to UI numbering by the
     * controller's helper.
     */
    private int getChannelOrParamNumberFromStepData(byte[] stepData, byte paramNumber, ControllerHelperBase helper) throws ConfigUnpackException {
        verifyParamTypeIsChannelOrParam(stepData, paramNumber);
        int entityNumberAndType = getValueOfParamFromStepData(stepData, paramNumber, true);
        byte[] entityNumberAndTypeBytes = Converter.intToByteArray_2(entityNumberAndType, true);
        int res = entityNumberAndTypeBytes[1];
        boolean isEntityChannel = isActionOrClauseOfChannel(stepData, paramNumber);
        // номер канала или параметра не задан
        if (res == -2) {
            return res;
        }
        res = res & 0xFF;
        res = HexHelper.setBitValue(res, 7, 0) & 0xFF;
        return isEntityChannel ? unpackChannelNumber(res, helper) : res;
    }

    /**
     * Same decoding for a counter's raw entity bytes, except that 126 is returned unchanged before
     * any masking, so that it can select the internet-clause key.
     */
    private int getChannelOrParamNumberFromEntityNumberBytes(byte[] entityNumberAndTypeBytes, ControllerHelperBase helper) {
        int res = entityNumberAndTypeBytes[1];
        boolean isEntityChannel = isEntityChannel(entityNumberAndTypeBytes);
        if (res == 126) {
            return res;
        }
        res = res & 0xFF;
        res = HexHelper.setBitValue(res, 7, 0) & 0xFF;
        return isEntityChannel ? unpackChannelNumber(res, helper) : res;
    }

    /**
     * Clears the channel/param flag without any helper conversion; for example, 0x85 and 0x05 both
     * give 5.
     */
    public static int getChannelOrParamNumberWithoutBitFlagChannelOrParam(int channelOrParamNumber) {
        return HexHelper.setBitValue(channelOrParamNumber, 7, 0) & 0xFF;
    }

    private int unpackChannelNumber(int channelNumber, ControllerHelperBase helper) {
        return helper.convertChannelNumberFromModelToUi(channelNumber);
    }

    private boolean isActionOrClauseOfChannel(byte[] stepData, byte paramNumber) throws ConfigUnpackException {
        verifyParamTypeIsChannelOrParam(stepData, paramNumber);
        int entityNumberAndType = getValueOfParamFromStepData(stepData, paramNumber, true);
        byte[] entityNumberAndTypeBytes = Converter.intToByteArray_2(entityNumberAndType, true);
        return isEntityChannel(entityNumberAndTypeBytes);
    }

    private boolean isEntityChannel(byte[] entityNumberAndTypeBytes) {
        return isEntityChannel(entityNumberAndTypeBytes[1]);
    }

    /**
     * Bit 7 clear means channel and set means param; for example, 0x03 is a channel and 0x83 a
     * param.
     */
    public static boolean isEntityChannel(byte channelOrParamNumber) {
        int bit = HexHelper.getBit(7, channelOrParamNumber);
        return (bit == 0);
    }

    private int getValueOfDelayFromStepData(byte[] stepData) throws ConfigUnpackException {
        int delayValueInSeconds = getValueOfParamFromStepData(stepData, (byte)1, false);
        return delayValueInSeconds;
    }

    /**
     * The param must be of constant or AND/OR mask type before its value is read with the given
     * signedness.
     */
    private int getValueOfControllerEntityFromStepData(byte[] stepData, byte paramNumber, boolean isSigned) throws ConfigUnpackException {
        verifyParamTypeIsConstant(stepData, paramNumber);
        int value = getValueOfParamFromStepData(stepData, paramNumber, isSigned);
        return value;
    }

    /**
     * Params start after the one-byte step type and take three bytes each, so param 2's type is at
     * offset 4 and its value at offsets 5 and 6. A step too short for the value throws
     * ConfigUnpackException.
     */
    private int getValueOfParamFromStepData(byte[] stepData, byte paramNumber, boolean isSigned) throws ConfigUnpackException {
        int offset = (paramNumber - 1)*3 /*каждый параметр занимает 3 байта*/ + 1;
        offset++; // первый байт - это тип данных
        byte[] paramValueBytes = new byte[2];
        try {
            System.arraycopy(stepData, offset, paramValueBytes, 0, 2);
        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfParamFromStepData() Exception = " + e);
            throw new ConfigUnpackException();
        }
        return Converter.byteArrayToInt(paramValueBytes, isSigned);
    }

    /**
     * Reads the type byte without a bounds guard. A step too short for this param raises an index
     * exception, which the step loop catches as a generic exception.
     */
    private void verifyParamTypeIsChannelOrParam(byte[] stepData, byte paramNumber) throws ConfigUnpackException {
        int offset = (paramNumber - 1)*3 /*каждый параметр занимает 3 байта*/ + 1;
        byte paramTypeCode = stepData[offset];
        if (paramTypeCode != ConfigPackConstants.STEP_PARAM_TYPE_CHANNEL_OR_PARAM) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyParamTypeIsChannelOrParam() EXCEPTION, typeOfParam1 != ConfigPackConstants.STEP_PARAM_TYPE_CHANNEL_OR_PARAM, paramNumber = " + paramNumber + ", stepData = " + Converter.bytesToHex(stepData));
            throw new ConfigUnpackException();
        }
    }

    /**
     * Accepts type 5, which the log names constant, and the two mask types.
     */
    private void verifyParamTypeIsConstant(byte[] stepData, byte paramNumber) throws ConfigUnpackException {
        int offset = (paramNumber - 1)*3 /*каждый параметр занимает 3 байта*/ + 1;
        byte paramTypeCode = stepData[offset];
        if ((paramTypeCode != 5)&&(paramTypeCode != ConfigPackConstants.STEP_PARAM_TYPE_MASK_AND)&&(paramTypeCode != ConfigPackConstants.STEP_PARAM_TYPE_MASK_OR)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyParamTypeIsConstant() EXCEPTION, typeOfParam1 != ConfigPackConstants.STEP_PARAM_TYPE_CONSTANT, paramNumber = " + paramNumber + ", stepData = " + Converter.bytesToHex(stepData));
            throw new ConfigUnpackException();
        }
    }

    /**
     * -1 resolves to the source controller when there is one; any other number indexes the Use MAC
     * list. A negative byte or a number past the list throws ConfigUnpackException. A MAC not
     * found among mControllers returns null, and each caller turns that into
     * ConfigUnpackException.
     */
    private Controller getControllerByNumberInConfig_GroupUse(byte controllerNumberInConfig, ConfigParsedData parsedData) throws ConfigUnpackException {
        Controller res = null;
        if(controllerNumberInConfig == CONTROLLER_NUMBER_CONTROLLER_OF_CONFIG && mControllerOfConfigSource != null) {

            res = mControllerOfConfigSource;

        } else {

            try {
                String curMacOfController = parsedData.groupUseMacsOfControllers.get(controllerNumberInConfig);
                res = ControllersHelper.getControllerByMac(mControllers, curMacOfController);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerByNumberInConfig_GroupUse() Exception = " + e + ", controllerNumberInConfig = " + controllerNumberInConfig + ", parsedData.groupUseMacsOfControllers.size = " + (parsedData.groupUseMacsOfControllers == null ? "NULL" : Integer.valueOf(parsedData.groupUseMacsOfControllers.size())));
                throw new ConfigUnpackException();
            }
        }
        return res;
    }

    /**
     * Same lookup as the Use variant, but over the Change MAC list; it serves clauses, counters
     * and clause signedness.
     */
    private Controller getControllerByNumberInConfig_GroupChange(byte controllerNumberInConfig, ConfigParsedData parsedData) throws ConfigUnpackException {
        Controller res = null;
        if(controllerNumberInConfig == CONTROLLER_NUMBER_CONTROLLER_OF_CONFIG && mControllerOfConfigSource != null) {

            res = mControllerOfConfigSource;

        } else {

            try {
                String curMacOfController = parsedData.groupChangeMacsOfControllers.get(controllerNumberInConfig);
                res = ControllersHelper.getControllerByMac(mControllers, curMacOfController);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerByNumberInConfig_GroupChange() Exception = " + e + ", controllerNumberInConfig = " + controllerNumberInConfig + ", parsedData.groupChangeMacsOfControllers.size = " + (parsedData.groupChangeMacsOfControllers == null ? "NULL" : Integer.valueOf(parsedData.groupChangeMacsOfControllers.size())));
                throw new ConfigUnpackException();
            }
        }
        return res;
    }

    /**
     * Copies count numbers starting at fromIndex; running past the end of the array throws
     * ConfigUnpackException.
     */
    private Integer[] getStepsNumbers(Integer[] stepsNumbers, int fromIndex, int count) throws ConfigUnpackException {
        Integer[] res = new Integer[count];
        try {
            System.arraycopy(stepsNumbers, fromIndex, res, 0, count);
        }
        catch(Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getStepsNumbers() Exception = " + e);
            throw new ConfigUnpackException();
        }
        return res;
    }

    /**
     * Every requested number must be a held key, otherwise ConfigUnpackException is thrown.
     */
    private ArrayList<byte[]> getSeveralSteps(LinkedHashMap<Integer, byte[]> actionSteps, Integer[] stepsNumbers) throws ConfigUnpackException {
        ArrayList<byte[]> res = new ArrayList<>();
        for (Integer curStepNumber : stepsNumbers) {
            byte[] curStepData = actionSteps.get(curStepNumber);
            if (curStepData == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSeveralSteps() EXCEPTION, curStepData == NULL");
                throw new ConfigUnpackException();
            }
            res.add(curStepData);
        }
        return res;
    }

    /**
     * True only when there is one step per expected channel or param and each step's number maps
     * to exactly its value. For example, expected {1: 1, 2: 0} accepts steps (1, 1) and (2, 0),
     * but rejects (2, 1) or a third step.
     */
    private boolean isClausesCorrespondChannelsOrParamsValues(ArrayList<byte[]> steps, LinkedHashMap<Integer, Integer> channelsNumbersValues, ConfigParsedData parsedData, Controller controller) throws ConfigUnpackException {
        boolean res = true;
        if (steps.size() != channelsNumbersValues.size()) {
            res = false;
        } else {
            for (byte[] curStepData : steps) {

                int channelOrParamNumber = getChannelOrParamNumberFromStepData(curStepData, (byte) 1, controller.getHelper());
                int entityValue = getValueOfControllerEntityFromStepData(curStepData, (byte) 2, isSigned(curStepData, parsedData, true));

                Integer channelValueRaw = channelsNumbersValues.get(channelOrParamNumber);
                if ((channelValueRaw == null) || (!channelValueRaw.equals(entityValue))) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    private boolean isActionsCorrespondChannelsOrParamsValues(ArrayList<byte[]> steps, LinkedHashMap<Integer, Integer> channelsNumbersValues, ConfigParsedData parsedData) throws ConfigUnpackException {
        return true;
    }

    /**
     * For an inverse action the DiscreteInverse command is used whatever the value; otherwise the
     * command key is looked up from the value. This class uses master type 3 for channel actions,
     * 4 for params, -2 for param masks and 2 for controller commands.
     */
    private void createStepOfAction_Channel(Controller controller, int channelNumber, int value, int curStepNumberOfSeveralSteps, String scenarioKey, ConfigUnpackedData res, int previousStepType) {

        Action action = new Action();
        String actionCommandKey;
        // 12 - инверсное действие
        if (previousStepType == ConfigPackConstants.STEP_TYPE_DISCRETE_REVERSE) {
            actionCommandKey = ChannelCommandType.DiscreteInverse.toString();
        } else {
            actionCommandKey = ControllersHelper.getCommandKeyByChannelValue(controller, (byte)channelNumber, value);
        }

        action.setCommandKey(ActionsHelper.getActionKey(mConstantActions, 3, actionCommandKey));
        action.setMasterType(3);
        action.setMasterKey(UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, channelNumber));
        // The stored value is converted from its packed form by ControllersHelper, using the
        // chosen command key.
        action.setValue(ControllersHelper.convertChannelValueFromFromPackedScenarioToUnpacked(controller, channelNumber, actionCommandKey, value));
        action.setValueMasterType(-1);
        action.setValueMasterKey("");
        // The action keeps its step kind, direct or inverse.
        action.setType(previousStepType);

        ScenarioStep step = new ScenarioStep(scenarioKey, curStepNumberOfSeveralSteps, 0, action.getKey());

        if (res.actions == null) {
            res.actions = new LinkedHashSet<>();
        }
        res.actions.add(action);

        if (res.steps == null) {
            res.steps = new LinkedHashSet<>();
        }
        res.steps.add(step);
    }

    /**
     * A value param of type 6 or 7 makes this a param-mask action; any other type gives a plain
     * param action.
     */
    private void createStepOfAction_ParamOrParamMask(Controller controller, int paramNumber, int value, int curStepNumberOfSeveralSteps, String scenarioKey, ConfigUnpackedData res, byte[] curActionData) throws ConfigUnpackException {
        if (isActionOfParamMask(curActionData)) {
            createStepOfAction_ParamMask(controller, paramNumber, value, curStepNumberOfSeveralSteps, scenarioKey, res);
        } else {
            createStepOfAction_Param(controller, paramNumber, value, curStepNumberOfSeveralSteps, scenarioKey, res);
        }
    }

    private boolean isActionOfParamMask(byte[] curActionData) throws ConfigUnpackException {
        byte valueType = getTypeOfParam(curActionData, 2);
        return (valueType == 6) || (valueType == 7);
    }

    /**
     * The value is stored as read, without any conversion.
     */
    private void createStepOfAction_Param(Controller controller, int entityNumber, int value, int curStepNumberOfSeveralSteps, String scenarioKey, ConfigUnpackedData res) {

        Action action = new Action();
        String actionCommandKey = ControllersHelper.getCommandKeyByParamValue(controller, (byte)entityNumber, value);
        action.setCommandKey(ActionsHelper.getActionKey(mConstantActions, 4, actionCommandKey));
        action.setMasterType(4);
        action.setMasterKey(UniversalKeyHelper_ControllerIdentifier.createKeyForParamByNumber(controller, entityNumber));
        action.setValue(value);
        action.setValueMasterType(-1);
        action.setValueMasterKey("");

        ScenarioStep step = new ScenarioStep(scenarioKey, curStepNumberOfSeveralSteps, 0, action.getKey());

        if (res.actions == null) {
            res.actions = new LinkedHashSet<>();
        }
        res.actions.add(action);

        if (res.steps == null) {
            res.steps = new LinkedHashSet<>();
        }
        res.steps.add(step);
    }

    private void createStepOfAction_ParamMask(Controller controller, int entityNumber, int value, int curStepNumberOfSeveralSteps, String scenarioKey, ConfigUnpackedData res) {

        Action action = new Action();
        String actionCommandKey = ControllersHelper.getCommandKeyByParamMaskValue(controller, (byte)entityNumber, value);
        action.setCommandKey(ActionsHelper.getActionKey(mConstantActions, -2, actionCommandKey));
        action.setMasterType(-2);
        action.setMasterKey(UniversalKeyHelper_ControllerIdentifier.createKeyForParamMaskByNumber(controller, entityNumber));
        action.setValue(value);
        action.setValueMasterType(-1);
        action.setValueMasterKey("");

        ScenarioStep step = new ScenarioStep(scenarioKey, curStepNumberOfSeveralSteps, 0, action.getKey());

        if (res.actions == null) {
            res.actions = new LinkedHashSet<>();
        }
        res.actions.add(action);

        if (res.steps == null) {
            res.steps = new LinkedHashSet<>();
        }
        res.steps.add(step);
    }

    /**
     * The value is the combined command value computed from the channel or param values of the
     * consumed steps.
     */
    private void createStepOfAction_Controller(Controller controller, String actionCommandKey, int value, int curStepNumberOfSeveralSteps, String scenarioKey, ConfigUnpackedData res) {

        Action action = new Action();
        action.setCommandKey(ActionsHelper.getActionKey(mConstantActions, 2, actionCommandKey));
        action.setMasterType(2);
        action.setMasterKey(UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller));
        action.setValue(value);
        action.setValueMasterType(-1);
        action.setValueMasterKey("");

        ScenarioStep step = new ScenarioStep(scenarioKey, curStepNumberOfSeveralSteps, 0, action.getKey());

        if (res.actions == null) {
            res.actions = new LinkedHashSet<>();
        }
        res.actions.add(action);

        if (res.steps == null) {
            res.steps = new LinkedHashSet<>();
        }
        res.steps.add(step);
    }

    /**
     * Converts one held run of clause steps, and the first held step decides the whole run. A
     * mobile MAC clause or a broadcast-controller clause turns every held step into a single
     * clause. Otherwise steps may merge by controller command as actions do, with n merged steps
     * adding n-1 to mAddDeltaStepsCountOfComplexClauses.
     */
    private void convertPrevClausesOfSameControllerToClauses(LinkedHashMap<Integer, byte[]> clauseSteps, String scenarioKey, ConfigUnpackedData res, ConfigParsedData parsedData) throws ConfigUnpackException {
        mAddDeltaStepsCountOfComplexClauses = 0;
        if (clauseSteps.size() == 0) {
            return;
        }

        byte[] curClauseData = clauseSteps.get(clauseSteps.keySet().iterator().next());
        boolean isMobileMac = (curClauseData[0] == 11);
        // The && chain short-circuits, so the controller number, whose read throws unless param 1
        // is of channel-or-param type, is read only for non-MAC steps. With no source controller
        // every -1 clause is broadcast; with one, only clauses whose entity number is 254.
        boolean isBroadcastController = !isMobileMac && getControllerNumberInConfigFromStepData(curClauseData, (byte) 1) == CONTROLLER_NUMBER_CONTROLLER_OF_CONFIG && (mControllerOfConfigSource == null || isEntityOfBroadcastController(curClauseData));
        if (isMobileMac || isBroadcastController) {
            Integer[] stepsNumbers = CollectionHelper.getSetOfIntegerAsArray(clauseSteps.keySet());
            int startStepNumber = clauseSteps.keySet().iterator().next();
            int curStepNumberOfSeveralSteps = 0;
            while (curStepNumberOfSeveralSteps < stepsNumbers.length) {
                curClauseData = clauseSteps.get(stepsNumbers[curStepNumberOfSeveralSteps]);
                convertStepDataToClause_ActionOrState_SingleClause(curClauseData, parsedData, scenarioKey, startStepNumber, res);
                curStepNumberOfSeveralSteps++;
                startStepNumber++;
            }
        } else {
            Integer[] stepsNumbers = CollectionHelper.getSetOfIntegerAsArray(clauseSteps.keySet());
            int startStepNumber = clauseSteps.keySet().iterator().next();
            int curStepNumberOfSeveralSteps = 0;
            while (curStepNumberOfSeveralSteps < stepsNumbers.length) {
                curClauseData = clauseSteps.get(stepsNumbers[curStepNumberOfSeveralSteps]);
                int countOfClauseSteps;

                // контроллер берётся из группы Change, т.к. анализируется клауза
                byte controllerOnNumberInConfig = getControllerNumberInConfigFromStepData(curClauseData, (byte) 1);
                Controller controller = getControllerByNumberInConfig_GroupChange(controllerOnNumberInConfig, parsedData);
                if (controller == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertPrevClausesOfSameControllerToClauses() THROW EXCEPTION, controller == null, controllerNumberInConfig = " + controllerOnNumberInConfig + ", parsedData.groupChangeMacsOfControllers.size() = " + parsedData.groupChangeMacsOfControllers.size());
                    throw new ConfigUnpackException();
                }

                boolean isControllerHasCommandKeys = ControllersHelper.getAllCommandsKeysOfController(controller).size() > 0;
                boolean isClauseOfChannel = isActionOrClauseOfChannel(curClauseData, (byte) 1);
                int entityNumber = getChannelOrParamNumberFromStepData(curClauseData, (byte) 1, controller.getHelper());
                // Signedness is judged for a clause, so the controller is looked up through the
                // Change list.
                int entityValue = getValueOfControllerEntityFromStepData(curClauseData, (byte) 2, isSigned(curClauseData, parsedData, true));
                String clauseEntityCommandKey = (isClauseOfChannel ? ControllersHelper.getCommandKeyByChannelValue(controller, entityNumber, entityValue) :
                        ControllersHelper.getCommandKeyByParamValue(controller, entityNumber, entityValue));

                boolean isControllerHasIndependentEntity = isClauseOfChannel && ControllersHelper.isChannelIndependent(controller, entityNumber);
                if ((isControllerHasCommandKeys) && (!isControllerHasIndependentEntity)) {
                    LinkedHashMap<Integer, Integer> entityChannelsNumbersValues;
                    if (isClauseOfChannel) {
                        entityChannelsNumbersValues = ControllersHelper.getChannelsValuesByCommandKey_SignificantFirst(controller, clauseEntityCommandKey, entityValue);
                    } else {
                        entityChannelsNumbersValues = ControllersHelper.getParamsValuesByCommandKey(controller, clauseEntityCommandKey, entityValue);
                    }
                    countOfClauseSteps = entityChannelsNumbersValues.size();
                    // A command key that maps to no channel values falls back to a single clause
                    // for this step.
                    if (countOfClauseSteps == 0) {
                        convertStepDataToClause_ActionOrState_SingleClause(curClauseData, parsedData, scenarioKey, startStepNumber, res);
                        countOfClauseSteps = 1;
                    } else {
                        if (countOfClauseSteps > 1) {
                            mAddDeltaStepsCountOfComplexClauses += (countOfClauseSteps - 1);
                        }

                        Integer[] stepsNumbersForClauseChannelsNumbersValuesAsList = getStepsNumbers(stepsNumbers, curStepNumberOfSeveralSteps, countOfClauseSteps);
                        ArrayList<byte[]> severalSteps = getSeveralSteps(clauseSteps, stepsNumbersForClauseChannelsNumbersValuesAsList);
                        // The consumed steps must match exactly the values the command implies;
                        // otherwise the whole scenario stops converting.
                        if (isClausesCorrespondChannelsOrParamsValues(severalSteps, entityChannelsNumbersValues, parsedData, controller)) {
                            int controllerCommandValue = ControllersHelper.getControllerCommandValueByCommandKeyAndChannelsValues(controller, clauseEntityCommandKey, entityChannelsNumbersValues);
                            createStepOfClause_ActionOrState_Controller(controller, clauseEntityCommandKey, controllerCommandValue, parsedData, clauseSteps.get(startStepNumber), startStepNumber, scenarioKey, res);
                        } else {
                            throw new ConfigUnpackException();
                        }
                    }
                } else {
                    convertStepDataToClause_ActionOrState_SingleClause(curClauseData, parsedData, scenarioKey, startStepNumber, res);
                    countOfClauseSteps = 1;
                }

                curStepNumberOfSeveralSteps += countOfClauseSteps;
                startStepNumber++;
            }
        }
    }

    /**
     * Unsigned when the controller number is -1 and there is no source controller. Otherwise a
     * channel's signedness comes from the controller's per-channel map, where a missing entry
     * counts as unsigned, and a param's from isParamSigned. isClause selects the Change list, else
     * the Use list.
     */
    private boolean isSigned(byte[] curStepData, ConfigParsedData parsedData, boolean isClause) throws ConfigUnpackException {
        boolean isSigned;
        byte controllerOnNumberInConfig = getControllerNumberInConfigFromStepData(curStepData, (byte)1);
        if (controllerOnNumberInConfig == CONTROLLER_NUMBER_CONTROLLER_OF_CONFIG && mControllerOfConfigSource == null) {
            isSigned = false;
        } else {
            Controller controller = isClause ? getControllerByNumberInConfig_GroupChange(controllerOnNumberInConfig, parsedData) : getControllerByNumberInConfig_GroupUse(controllerOnNumberInConfig, parsedData);
            if (controller == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isSigned() THROW EXCEPTION, controller == null, controllerNumberInConfig = " + controllerOnNumberInConfig + ", parsedData.groupChangeMacsOfControllers.size() = " + parsedData.groupChangeMacsOfControllers.size());
                throw new ConfigUnpackException();
            }
            boolean isDataOfChannel = isActionOrClauseOfChannel(curStepData, (byte) 1);
            int entityNumber = getChannelOrParamNumberFromStepData(curStepData, (byte) 1, controller.getHelper());
            if (isDataOfChannel) {

                Boolean isChannelSigned = ControllersHelper.getSignedByChannelsNumbers(controller).get(entityNumber);
                isSigned = isChannelSigned == null ? false : isChannelSigned;

            } else {
                isSigned = ControllersHelper.isParamSigned(controller, entityNumber);
            }
        }
        return isSigned;
    }

    /**
     * Same rule, applied to a counter's raw entity bytes instead of a step's param 1.
     */
    private boolean isSignedByEntityNumberBytes(byte[] entityNumberAndTypeBytes, ConfigParsedData parsedData, boolean isClause) throws ConfigUnpackException {
        boolean isSigned;
        byte controllerOnNumberInConfig = getControllerNumberInConfigFromEntityNumber(entityNumberAndTypeBytes);
        if (controllerOnNumberInConfig == CONTROLLER_NUMBER_CONTROLLER_OF_CONFIG && mControllerOfConfigSource == null) {
            isSigned = false;
        } else {
            Controller controller = isClause ? getControllerByNumberInConfig_GroupChange(controllerOnNumberInConfig, parsedData) : getControllerByNumberInConfig_GroupUse(controllerOnNumberInConfig, parsedData);
            if (controller == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isSignedByEntitNumberBytes() THROW EXCEPTION, controller == null, controllerNumberInConfig = " + controllerOnNumberInConfig + ", parsedData.groupChangeMacsOfControllers.size() = " + parsedData.groupChangeMacsOfControllers.size());
                throw new ConfigUnpackException();
            }
            boolean isDataOfChannel = isEntityChannel(entityNumberAndTypeBytes);
            int entityNumber = getChannelOrParamNumberFromEntityNumberBytes(entityNumberAndTypeBytes, controller.getHelper());
            if (isDataOfChannel) {

                Boolean isChannelSigned = ControllersHelper.getSignedByChannelsNumbers(controller).get(entityNumber);
                isSigned = isChannelSigned == null ? false : isChannelSigned;

            } else {
                isSigned = ControllersHelper.isParamSigned(controller, entityNumber);
            }
        }
        return isSigned;
    }

    /**
     * Timer clauses have no second param and a value of 0; the entity mode still comes from param
     * 3's type byte.
     */
    private void convertStepDataToClause_Timer(byte[] stepData, ConfigUnpackedData res, String scenarioKey, int curStepNumberOfSeveralSteps) throws ConfigUnpackException {
        Clause clause = new Clause();
        clause.setType(getStepTypeOfClause(stepData));
        clause.setTypeOfParam1(ClauseParamType.Timer);
        String timerKey = getTimerKey(stepData, res);
        clause.setKeyOfParam1(timerKey);
        clause.setTypeOfParam2(ClauseParamType.Undefined);
        clause.setKeyOfParam2("");
        clause.setKeyOfStepForElse("");
        clause.setKeyOfStepForEndIf("");
        clause.setEntityMode(getEntityTypeFromStepData(stepData));
        clause.setValue(0);

        ScenarioStep step = new ScenarioStep(scenarioKey, curStepNumberOfSeveralSteps, 1, clause.getKey());
        if (res.clauses == null) {
            res.clauses = new LinkedHashSet<>();
        }
        res.clauses.add(clause);
        if (res.steps == null) {
            res.steps = new LinkedHashSet<>();
        }
        res.steps.add(step);
    }

    /**
     * Param 1 is read signed as the timer number; a negative or out-of-range number throws
     * ConfigUnpackException.
     */
    private String getTimerKey(byte[] stepData, ConfigUnpackedData res) throws ConfigUnpackException {
        String res_timerKey = "";
        try {
            int timerNumber = getValueOfParamFromStepData(stepData, (byte)1, true);
            res_timerKey = res.timers.get(timerNumber).getKey();
        }
        catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTimerKey() Exception = " + e);
            throw new ConfigUnpackException();
        }
        return res_timerKey;
    }

    /**
     * Param 2's value, read unsigned, is a counter status code, and the clause stores that
     * status's key. The clause value is the counter's entity value when the counter is found.
     */
    private void convertStepDataToClause_Counter(byte[] stepData, ConfigUnpackedData res, String scenarioKey, int curStepNumberOfSeveralSteps) throws ConfigUnpackException {
        Clause clause = new Clause();
        clause.setType(getStepTypeOfClause(stepData));
        clause.setTypeOfParam1(ClauseParamType.Counter);
        String counterKey = getCounterKey(stepData, res);
        clause.setKeyOfParam1(counterKey);
        clause.setTypeOfParam2(ClauseParamType.Constant);
        int counterValueNumber = getValueOfParamFromStepData(stepData, (byte)2, false);
        ScenarioCounterStatus counterStatus = ScenarioCounterStatus.getByCode(counterValueNumber);
        clause.setKeyOfParam2(counterStatus.getKey());
        clause.setKeyOfStepForElse("");
        clause.setKeyOfStepForEndIf("");
        clause.setEntityMode(getEntityTypeFromStepData(stepData));

        ScenarioCounter counter = getCounterByKey(counterKey, res);
        if (counter != null) {
            clause.setValue(counter.getEntityValue());
        }

        ScenarioStep step = new ScenarioStep(scenarioKey, curStepNumberOfSeveralSteps, 1, clause.getKey());
        if (res.clauses == null) {
            res.clauses = new LinkedHashSet<>();
        }
        res.clauses.add(clause);
        if (res.steps == null) {
            res.steps = new LinkedHashSet<>();
        }
        res.steps.add(step);

        // обновляем данные счётчика по клаузе
        updateCounterDataByClause(counterKey, counterStatus.getKey(), res, clause.getEntityMode());
    }

    /**
     * The counter number is read as signed. A negative or out-of-range number, or the number of a
     * dropped counter, throws ConfigUnpackException.
     */
    private String getCounterKey(byte[] stepData, ConfigUnpackedData res) throws ConfigUnpackException {
        String res_counterKey = "";
        try {
            int counterNumber = getValueOfParamFromStepData(stepData, (byte)1, true);
            res_counterKey = res.counters.get(counterNumber).getKey();
        }
        catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCounterKey() Exception = " + e);
            throw new ConfigUnpackException();
        }
        return res_counterKey;
    }

    /**
     * Copies what the clause reveals into its counter: the status key, and the command key turned
     * into a constant action or state key according to the clause's mode. Each counter clause
     * overwrites these fields, so when several clauses use one counter, the last one wins. A
     * broadcast counter on channel 254 gets InInactive when its condition is Equal and InActive
     * otherwise.
     */
    private void updateCounterDataByClause(String counterKey, String counterStatus, ConfigUnpackedData res, int entityMode) {
        ScenarioCounter curCounter = getCounterByKey(counterKey, res);
        if (curCounter == null) {
            return;
        }
        curCounter.setStatusKeyForClause(counterStatus);
        ControllerIdentifier counterControllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(curCounter.getEntityKey());
        // счётчик широковещательного контроллера
        boolean isClauseForBroadcastController = (counterControllerIdentifier.isBroadcast())&&(UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(curCounter.getEntityKey()) == 254);
        if (isClauseForBroadcastController) {

            boolean isActionOfCommands = entityMode == 0;
            String commandKey = curCounter.getConditionType() == ScenarioCounterConditionType.Equal ? ChannelCommandType.InInactive.toString() :
                                                                                                     ChannelCommandType.InActive.toString();
            String commandKeyKey = getKeyOfParam2OfClause_ActionOrState_Channel(commandKey, isActionOfCommands);
            curCounter.setEntityCommandKey(commandKeyKey);

        } else {
            // A non-broadcast counter needs its controller among mControllers; otherwise the
            // counter is left as it is.
            Controller counterController = ControllersHelper.getControllerByIdentifier(mControllers, counterControllerIdentifier);
            if (counterController == null) {
                return;
            }
            boolean isControllerHasCommandKeys = ControllersHelper.getAllCommandsKeysOfController(counterController).size() != 0;
            int entityNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(curCounter.getEntityKey());
            // Controllers without command keys always get channel-level keys. Others get them only
            // when the number is a real channel of the controller, and get the controller-level
            // key otherwise.
            boolean isChannelEntity = !isControllerHasCommandKeys || ((entityNumber != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) && (counterController.getHelper().isInChannel(counterController.getChannels(), entityNumber)));
            boolean isActionOfCommands = entityMode == 0;
            if (isChannelEntity) {
                String commandKey = curCounter.getEntityCommandKey();
                String commandKeyKey = getKeyOfParam2OfClause_ActionOrState_Channel(commandKey, isActionOfCommands);
                curCounter.setEntityCommandKey(commandKeyKey);

            } else {
                String commandKey = curCounter.getEntityCommandKey();
                String commandKeyKey = getKeyOfParam2OfClause_ActionOrState_Controller(counterController, commandKey, isActionOfCommands);
                curCounter.setEntityCommandKey(commandKeyKey);
            }
        }

        // обновляем счётчик в списке
        if (ScenarioCounterHelper.isCounterOfDiscreteChannel(curCounter, mControllers)) {
            // Counters of discrete channels get their unpack conversion before being written back.
            curCounter = ScenarioCounterHelper.convertCounterOfDiscreteChannelForUnpack(curCounter);
        }
        updateCounter(res, curCounter);
    }

    private ScenarioCounter getCounterByKey(String counterKey, ConfigUnpackedData unpackedData) {
        return ScenarioCounterHelper.getCounterByKey(unpackedData.counters, counterKey);
    }

    /**
     * Copies the new version into every list element with the same key, skipping the null places
     * left by failed counters.
     */
    private void updateCounter(ConfigUnpackedData unpackedData, ScenarioCounter newVersion) {
        if (unpackedData.counters == null) {
            return;
        }
        for (ScenarioCounter curCounter : unpackedData.counters) {
            if (curCounter != null && curCounter.getKey().equals(newVersion.getKey())) {
                ScenarioCounterHelper.updateFirstCounterBySecond(curCounter, newVersion);
            }
        }
    }

    /**
     * Builds one clause from one step. Mobile MAC clauses get fixed universal keys and a zero
     * value and add param. Other clauses take their keys from
     * getKeysOfParam1AndParam2OfClause_ActionOrState, their param types from the param type bytes,
     * and their value and add param from the SMS or common path. Any failure becomes
     * ConfigUnpackException.
     */
    private void convertStepDataToClause_ActionOrState_SingleClause(byte[] stepData, ConfigParsedData parsedData, String scenarioKey, int curStepNumberOfSeveralSteps, ConfigUnpackedData res) throws ConfigUnpackException {
        Clause clause = new Clause();
        try {
            clause.setType(getStepTypeOfClause(stepData));
            if (clause.getType() == ClauseType.EqualMobileMac) {
                clause.setTypeOfParam1(ClauseParamType.EntityAction);
                clause.setKeyOfParam1(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY);
                clause.setTypeOfParam2(ClauseParamType.Undefined);
                clause.setKeyOfParam2("");
                clause.setKeyOfStepForElse("");
                clause.setKeyOfStepForEndIf("");
                clause.setEntityMode(0);
                clause.setValue(0);
                clause.setAddParam(0);
            } else {
                String[] clauseParam1AndParam2KeysArray = getKeysOfParam1AndParam2OfClause_ActionOrState(stepData, parsedData);
                clause.setTypeOfParam1(getClauseParamType_ActionOrState(stepData, (byte) 1));
                clause.setKeyOfParam1(clauseParam1AndParam2KeysArray[0]);
                clause.setTypeOfParam2(getClauseParamType_ActionOrState(stepData, (byte) 2));
                clause.setKeyOfParam2(clauseParam1AndParam2KeysArray[1]);
                clause.setKeyOfStepForElse("");
                clause.setKeyOfStepForEndIf("");
                clause.setEntityMode(getEntityTypeFromStepData(stepData));
                int value = getValueOfClause_ActionOrState(clause.getKeyOfParam1(), stepData, parsedData);
                clause.setValue(value);
                int addParam = getAddParamOfClause_ActionOrState(clause.getKeyOfParam1(), stepData, parsedData);
                clause.setAddParam(addParam);
            }
        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertStepDataToClause_ActionOrState_SingleClause() Exception = " + e);
            throw new ConfigUnpackException();
        }

        // The discrete-channel check and conversion run on the fully built clause.
        if (ClauseHelper.isClauseOfDiscreteChannel(clause, mControllers)) {
            ClauseHelper.convertClauseOfDiscreteChannelForUnpack(clause);
        }
        ScenarioStep step = new ScenarioStep(scenarioKey, curStepNumberOfSeveralSteps, 1, clause.getKey());
        if (res.clauses == null) {
            res.clauses = new LinkedHashSet<>();
        }
        res.clauses.add(clause);
        if (res.steps == null) {
            res.steps = new LinkedHashSet<>();
        }
        res.steps.add(step);

    }

    /**
     * Builds one clause for a merged controller command. Param 2 becomes the controller-level
     * action or state key, chosen by whether param 2's type is a constant action, and the value is
     * the combined command value.
     */
    private void createStepOfClause_ActionOrState_Controller(Controller controller, String clauseEntityCommandKey, int controllerCommandValue, ConfigParsedData parsedData, byte[] curClauseData, int curStepNumberOfSeveralSteps, String scenarioKey, ConfigUnpackedData res) throws ConfigUnpackException {

        Clause clause = new Clause();
        try {
            clause.setType(getStepTypeOfClause(curClauseData));
            if (clause.getType() == ClauseType.EqualMobileMac) {
                clause.setTypeOfParam1(ClauseParamType.EntityAction);
                clause.setKeyOfParam1(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY);
                clause.setTypeOfParam2(ClauseParamType.Undefined);
                clause.setKeyOfParam2("");
            } else {
                String[] clauseParam1AndParam2KeysArray = getKeysOfParam1AndParam2OfClause_ActionOrState(curClauseData, parsedData);
                clause.setTypeOfParam1(getClauseParamType_ActionOrState(curClauseData, (byte) 1));
                clause.setKeyOfParam1(clauseParam1AndParam2KeysArray[0]);
                clause.setTypeOfParam2(getClauseParamType_ActionOrState(curClauseData, (byte) 2));
                boolean isActionOfCommands = clause.getTypeOfParam2() == ClauseParamType.ConstantAction;
                String key = getKeyOfParam2OfClause_ActionOrState_Controller(controller, clauseEntityCommandKey, isActionOfCommands);
                clause.setKeyOfParam2(key);
            }
            clause.setKeyOfStepForElse("");
            clause.setKeyOfStepForEndIf("");
            clause.setEntityMode(getEntityTypeFromStepData(curClauseData));

            clause.setValue(controllerCommandValue);
        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createStepOfClause_ActionOrState_Controller() Exception = " + e);
            throw new ConfigUnpackException();
        }

        if (ClauseHelper.isClauseOfDiscreteChannel(clause, mControllers)) {
            ClauseHelper.convertClauseOfDiscreteChannelForUnpack(clause);
        }
        ScenarioStep step = new ScenarioStep(scenarioKey, curStepNumberOfSeveralSteps, 1, clause.getKey());
        if (res.clauses == null) {
            res.clauses = new LinkedHashSet<>();
        }
        res.clauses.add(clause);
        if (res.steps == null) {
            res.steps = new LinkedHashSet<>();
        }
        res.steps.add(step);
    }

    /**
     * Maps the step type to a ClauseType; non-clause types throw ConfigUnpackException.
     */
    private static ClauseType getStepTypeOfClause(byte[] curClauseData) throws ConfigUnpackException {
        byte stepType = (byte) HexHelper.setBitValue(curClauseData[0], ConfigPackConstants.STEP_TYPE_LAST_BIT_NUMBER, 0);
        switch (stepType) {
            case ConfigPackConstants.STEP_TYPE_CLAUSE_LESS:
                return ClauseType.Less;
            case ConfigPackConstants.STEP_TYPE_CLAUSE_GREATER:
                return ClauseType.Greater;
            case ConfigPackConstants.STEP_TYPE_CLAUSE_LESS_EQUAL:
                return ClauseType.LessEqual;
            case ConfigPackConstants.STEP_TYPE_CLAUSE_GREATER_EQUAL:
                return ClauseType.GreaterEqual;
            case ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL:
                return ClauseType.Equal;
            case ConfigPackConstants.STEP_TYPE_CLAUSE_NOT_EQUAL:
                return ClauseType.NotEqual;
            case ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL_PHONE:
                return ClauseType.EqualPhone;
            case ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL_SMS:
                return ClauseType.EqualSms;
            case ConfigPackConstants.STEP_TYPE_CLAUSE_EQUAL_MOBILE_MAC:
                return ClauseType.EqualMobileMac;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getStepTypeOfClause() EXCEPTION, stepType = " + stepType);
        throw new ConfigUnpackException();
    }

    /**
     * Returns the type byte of param n at offset (n-1)*3+1, which is 1 for param 1, 4 for param 2
     * and 7 for param 3; a short step throws ConfigUnpackException.
     */
    private byte getTypeOfParam(byte[] stepData, int paramNumber) throws ConfigUnpackException {
        int offset = (paramNumber - 1)*3 /*каждый параметр занимает 3 байта*/ + 1;
        try {
            return stepData[offset];
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getEntityTypeFromStepData() Exception = " + e);
            throw new ConfigUnpackException();
        }
    }

    // 0 - действие, 1 - состояние
    private int getEntityTypeFromStepData(byte[] stepData) throws ConfigUnpackException {
        // Reads bit 7 of param 3's type byte; for example, 0x80 gives 0 and 0x05 gives 1.
        byte value = getTypeOfParam(stepData, 3);
        int bitValue = HexHelper.getBit(7, value);
        return bitValue == 1 ? 0 : 1;
    }

    /**
     * Types 0 and 1 give an entity param and type 5 a constant param, each in action or state form
     * according to param 3's mode bit. Type 4 gives a step pointer, type 3 a timer, and any other
     * type throws.
     */
    private ClauseParamType getClauseParamType_ActionOrState(byte[] curClauseData, byte paramNumber) throws ConfigUnpackException {
        byte paramType = getTypeOfParam(curClauseData, paramNumber);
        switch (paramType) {
            case 0:
            case 1:
                return getEntityTypeFromStepData(curClauseData) == 0 ? ClauseParamType.EntityAction :
                                                                       ClauseParamType.EntityState;
            case 5:
                return getEntityTypeFromStepData(curClauseData) == 0 ? ClauseParamType.ConstantAction :
                                                                       ClauseParamType.ConstantState;
            case 4:
                return ClauseParamType.StepPointer;
            case 3:
                return ClauseParamType.Timer;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getClauseParamType_ActionOrState() EXCEPTION, typeOfParam1 = " + paramType);
        throw new ConfigUnpackException();
    }

    /**
     * Broadcast keys are used when the controller number is -1 and either there is no source
     * controller or the entity number is 254. All other clauses resolve a real controller through
     * the Change list.
     */
    private String[] getKeysOfParam1AndParam2OfClause_ActionOrState(byte[] curClauseData, ConfigParsedData parsedData) throws ConfigUnpackException {
        byte controllerOnNumberInConfig = getControllerNumberInConfigFromStepData(curClauseData, (byte)1);
        if (controllerOnNumberInConfig == CONTROLLER_NUMBER_CONTROLLER_OF_CONFIG && (mControllerOfConfigSource == null || isEntityOfBroadcastController(curClauseData))) {
            return getKeysOfParam1AndParam2OfClause_ActionOrState_BroadcastController(curClauseData);
        }

        return getKeysOfParam1AndParam2OfClause_ActionOrState_SingleController(curClauseData, parsedData, controllerOnNumberInConfig);
    }

    /**
     * The entity number is decoded with the undefined controller helper and bit 7 is then set
     * again, so the test is against 254 with the flag included.
     */
    private boolean isEntityOfBroadcastController(byte[] curClauseData) throws ConfigUnpackException {

        int channelOrParamNumber = getChannelOrParamNumberFromStepData(curClauseData, (byte) 1, UndefinedControllerHelper.getInstance());
        channelOrParamNumber = HexHelper.setBitValue(channelOrParamNumber, 7, 1);
        return channelOrParamNumber == 254;
    }

    /**
     * Param 1 becomes a broadcast-controller channel key for the number with bit 7 set. Param 2
     * becomes the broadcast command key for the unsigned param 2 value, turned into a constant
     * action or state key according to the clause's mode.
     */
    private String[] getKeysOfParam1AndParam2OfClause_ActionOrState_BroadcastController(byte[] curClauseData) throws ConfigUnpackException {
        String[] res = new String[2];

        int channelOrParamNumber = getChannelOrParamNumberFromStepData(curClauseData, (byte) 1, UndefinedControllerHelper.getInstance());
        channelOrParamNumber = channelOrParamNumber & 0xFF;
        channelOrParamNumber = HexHelper.setBitValue(channelOrParamNumber, 7, 1);

        res[0] = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumberForBroadcastController(channelOrParamNumber, (byte) 0) ;

        int broadcastControllerCommandValue = getValueOfControllerEntityFromStepData(curClauseData, (byte) 2, false);
        String controllerCommandKey = ConfigHelper.getCommandKeyForBroadcastController(channelOrParamNumber, broadcastControllerCommandValue);
        boolean isActionOfCommands = getEntityTypeFromStepData(curClauseData) == 0;
        res[1] = getKeyOfParam2OfClause_ActionOrState_Channel(controllerCommandKey, isActionOfCommands);

        return res;
    }

    /**
     * Controllers without command keys, and independent channels, get channel-level keys for both
     * params; others get the controller key and a controller-level param 2 key. In both cases the
     * command key is looked up by channel value.
     */
    private String[] getKeysOfParam1AndParam2OfClause_ActionOrState_SingleController(byte[] curClauseData, ConfigParsedData parsedData, byte controllerOnNumberInConfig) throws ConfigUnpackException {
        Controller controller = getControllerByNumberInConfig_GroupChange(controllerOnNumberInConfig, parsedData);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getKeysOfParam1AndParam2OfClause_ActionOrState_SingleController() THROW EXCEPTION, controller == null, controllerNumberInConfig = " + controllerOnNumberInConfig + ", parsedData.groupChangeMacsOfControllers.size() = " + parsedData.groupChangeMacsOfControllers.size());
            throw new ConfigUnpackException();
        }
        boolean isControllerHasCommandKeys = ControllersHelper.getAllCommandsKeysOfController(controller).size() == 0 ? false : true;
        String[] res = new String[2];

        int channelOrParamNumber = getChannelOrParamNumberFromStepData(curClauseData, (byte) 1, controller.getHelper());
        res[0] = (!isControllerHasCommandKeys || (ControllersHelper.isChannelIndependent(controller, channelOrParamNumber))) ? getKeyOfParam1OfClause_ActionOrState_Channel(controller, channelOrParamNumber) :
                                                                                                                                 getKeyOfParam1OfClause_ActionOrState_Controller(controller);
        int controllerEntityValue = getValueOfControllerEntityFromStepData(curClauseData, (byte) 2, isSigned(curClauseData, parsedData, true));
        String controllerCommandKey = ControllersHelper.getCommandKeyByChannelValue(controller, channelOrParamNumber, controllerEntityValue);
        boolean isActionOfCommands = getEntityTypeFromStepData(curClauseData) == 0;
        res[1] = (!isControllerHasCommandKeys || (ControllersHelper.isChannelIndependent(controller, channelOrParamNumber))) ? getKeyOfParam2OfClause_ActionOrState_Channel(controllerCommandKey, isActionOfCommands) :
                                                                                                                              getKeyOfParam2OfClause_ActionOrState_Controller(controller, controllerCommandKey, isActionOfCommands);
        return res;
    }

    private String getKeyOfParam1OfClause_ActionOrState_Channel(Controller controller, int entityNumber) {
        return UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, entityNumber);
    }

    private String getKeyOfParam1OfClause_ActionOrState_Controller(Controller controller) {
        return UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller);
    }

    /**
     * Action mode looks up a constant action under master type 3, and state mode a constant state
     * under the same type.
     */
    private String getKeyOfParam2OfClause_ActionOrState_Channel(String commandKey, boolean isActionOfCommands) {
        return isActionOfCommands ? ActionsHelper.getActionKey(mConstantActions, 3, commandKey) :
                ScenarioConstantStateHelper.getConstantStateKey(mConstantStates, 3, commandKey);
    }

    /**
     * In state mode the controller's command key is first turned into its state key, and the
     * constant state is looked up by that key; in action mode the command key is used directly.
     */
    private String getKeyOfParam2OfClause_ActionOrState_Controller(Controller controller, String commandKey, boolean isActionOfCommands) {
        String masterKey = commandKey;
        if (!isActionOfCommands) {
            masterKey = ControllersHelper.getStateKeyByControllerCommandKey(controller, commandKey);
        }
        return isActionOfCommands ? ActionsHelper.getActionKey(mConstantActions, 2, masterKey) :
                ScenarioConstantStateHelper.getConstantStateKey(mConstantStates, 2, masterKey);
    }

    /**
     * A key with no channel number, an unknown controller or a non-GSM controller takes the common
     * value from param 2; only an SMS channel of a GSM controller uses the SMS layout. The
     * controller is looked up in ControllersManager, not in mControllers.
     */
    private int getValueOfClause_ActionOrState(String keyOfParam1OfClause, byte[] curClauseData, ConfigParsedData parsedData) throws ConfigUnpackException {
        int channelNumberFromKey = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyOfParam1OfClause);
        if (channelNumberFromKey == -1) {
            return getValueOfClause_ActionOrState_Common(curClauseData, parsedData);
        }
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyOfParam1OfClause);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return getValueOfClause_ActionOrState_Common(curClauseData, parsedData);
        }
        GsmHelper helper = ControllersHelper.getGsmHelper(controller.getType());
        return helper != null ? (helper.isSmsChannel(channelNumberFromKey) ? getValueOfClause_ActionOrState_Sms(curClauseData) : getValueOfClause_ActionOrState_Common(curClauseData, parsedData)) :
                                getValueOfClause_ActionOrState_Common(curClauseData, parsedData);
    }

    private int getValueOfClause_ActionOrState_Common(byte[] curClauseData, ConfigParsedData parsedData) throws ConfigUnpackException {
        return getValueOfControllerEntityFromStepData(curClauseData, (byte) 2, isSigned(curClauseData, parsedData, true));
    }

    /**
     * Reads param 2's two value bytes at offsets 5 and 6 directly: the second byte is the value,
     * and the first is the add param read by getAddParamOfClause_ActionOrState_Sms. For example,
     * 0x02 0x0A give value 10 and add param 2. Each byte is widened as signed, so 0x80 gives -128.
     */
    private int getValueOfClause_ActionOrState_Sms(byte[] curClauseData) throws ConfigUnpackException {
        int offset = 1 + 3/*заголовок + первый параметр*/ + 1/*тип второго параметра*/;
        byte[] value = new byte[2];
        try {
            System.arraycopy(curClauseData, offset, value, 0, 2);
        }
        catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfClause_ActionOrState_Sms() Exception = " + e);
            throw new ConfigUnpackException();
        }
        return value[1];
    }

    /**
     * Same routing as the value. Clauses whose key has no channel number, or whose controller is
     * unknown, take the common param 2 value, while a known controller's non-SMS channel gets -1.
     */
    private int getAddParamOfClause_ActionOrState(String keyOfParam1OfClause, byte[] curClauseData, ConfigParsedData parsedData) throws ConfigUnpackException {
        int channelNumberFromKey = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyOfParam1OfClause);
        if (channelNumberFromKey == -1) {
            return getValueOfClause_ActionOrState_Common(curClauseData, parsedData);
        }
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyOfParam1OfClause);
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return getValueOfClause_ActionOrState_Common(curClauseData, parsedData);
        }
        GsmHelper helper = ControllersHelper.getGsmHelper(controller.getType());
        return helper != null ? (helper.isSmsChannel(channelNumberFromKey) ? getAddParamOfClause_ActionOrState_Sms(curClauseData) : getAddParamOfClause_ActionOrState_Common()) :
                                getAddParamOfClause_ActionOrState_Common();
    }

    private int getAddParamOfClause_ActionOrState_Sms(byte[] curClauseData) throws ConfigUnpackException {
        int offset = 1 + 3/*заголовок + первый параметр*/ + 1/*тип второго параметра*/;
        byte[] value = new byte[2];
        try {
            System.arraycopy(curClauseData, offset, value, 0, 2);
        }
        catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAddParamOfClause_ActionOrState_Sms() Exception = " + e);
            throw new ConfigUnpackException();
        }
        return value[0];
    }

    private int getAddParamOfClause_ActionOrState_Common() {
        return -1;
    }

}
