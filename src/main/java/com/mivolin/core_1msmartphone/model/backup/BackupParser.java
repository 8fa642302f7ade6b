/*
 * Reads backup files made of a header, an encrypted JSON body and two trailing bytes. The header
 * starts with its own total length in four bytes, followed by a two-byte structure version at
 * offset 4, a default-password flag byte at offset 6, a two-byte creator length at offset 7, the
 * UTF-8 creator text, and an eight-byte creation time right after that text. The public entry
 * points validate the bytes, slice out the header or the body, decrypt the body with the given
 * password, and turn the JSON into either general parsed data or per-system unpacked configs.
 * Out-of-range reads in the header helpers become BackupFileException, and JSON failures become
 * BackupParseException.
 */
package com.mivolin.core_1msmartphone.model.backup;

import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackException;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpacker;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantState;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessagesManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.json.JsonHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupParser {

    private static final String TAG     = "1m_cs" + BackupParser.class.getSimpleName();
    /**
     * Prefix for every log line this class writes.
     */
    private static final String TAG_LOG = "cs" + BackupParser.class.getSimpleName() + " ";

    /**
     * Returns true only when header byte 6 equals 1; any other value gives false. Only null is
     * rejected up front and the CRC is not checked, so a file with a damaged body still answers as
     * long as its header can be read.
     */
    public static boolean isDefaultPassword(final byte[] backupBytes) throws BackupFileException {
        if (backupBytes == null)
            throw new BackupFileException();

        return (getFlagOfDefaultPasswordFromHeader(getHeader(backupBytes)) == 1);

    }

    /**
     * Reads the creation time from the header without a CRC check. A short or malformed header
     * surfaces as BackupFileException from the helpers.
     */
    public static long getTimeOfCreation(final byte[] backupBytes) throws BackupFileException {
        if (backupBytes == null)
            throw new BackupFileException();

        return getTimeOfCreationFromHeader(getHeader(backupBytes));

    }

    /**
     * Unlike the two header readers above, this rejects a file that fails the CRC check before it
     * reads the version from header bytes 4 and 5.
     */
    public static int getProtocolVersion(final byte[] backupBytes) throws BackupFileException {
        if (backupBytes == null || !BackupHelper.isCrcOk(backupBytes))
            throw new BackupFileException();

        return getVersionFromHeader(getHeader(backupBytes));

    }

    /**
     * Decrypts and parses everything except the per-system configs. The version is read first
     * because it decides the channel-key migration flag that the controller parsing needs. The
     * header fields are copied onto the result only after parsing succeeds.
     */
    public static BackupParsedData parseBackupWithoutConfigs(final byte[] backupBytes, final String inputPassword)
            throws BackupEncryptDecryptException, BackupParseException, BackupFileException {

        if (backupBytes == null || !BackupHelper.isCrcOk(backupBytes))
            throw new BackupFileException();

        // The header is sliced once and reused for the version, creator and time reads below.
        byte[] header = getHeader(backupBytes);

        int version = getVersionFromHeader(header);

        // True for versions below 5. For example, version 4 gives true and version 6 gives false.
        boolean needMigrateToUiChannelsNumbers = BackupStructureVersionUtils.needMigrateToUiChannelsNumbers(version);

        byte[] encryptedData = getEncryptedData(backupBytes);

        String decryptedData = BackupEncryptor.decryptByPassword(encryptedData, inputPassword);

        // parseDecryptedData builds a new object that leaves version, creator and time unset, so
        // they are filled in right after.
        BackupParsedData backupParsedData = parseDecryptedData(decryptedData, needMigrateToUiChannelsNumbers);

        backupParsedData.version = version;
        backupParsedData.creator = getCreatorFromHeader(header);
        backupParsedData.timeOfCreation = getTimeOfCreationFromHeader(header);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseBackupWithoutConfigs() "
                                              + "version = " + backupParsedData.version
                                              + ", creator = " + backupParsedData.creator
                                              + ", timeOfCreation = " + backupParsedData.timeOfCreation);

        return backupParsedData;

    }

    /**
     * Second pass over the same file: the body is decrypted again on every call. The migration
     * flag comes from the caller rather than from this file's header, so the caller has to supply
     * the value derived from this file's version. The restored collections and key sets are passed
     * on unchanged to parseConfigsByJsonData.
     */
    public static LinkedHashMap<String, ConfigUnpackedData> parseBackupConfigs(
            final byte[] backupBytes,
            final String inputPassword,
            final Set<String> systemsKeysToRestore,
            final Set<String> systemsKeysSelected,
            final Collection<Controller> restoredControllers,
            final LinkedHashSet<Action> restoredActions,
            final LinkedHashSet<ScenarioConstantState> restoredConstantsStates,
            final LinkedHashSet<ScenarioNotification> restoredNotifications,
            final LinkedHashSet<ScenarioNotificationAddress> restoredNotificationsAddresses,
            final ArrayList<String> sortedKeysOfRestoredNotifications,
            final boolean needMigrateToUiChannelsNumbers)

            throws BackupFileException,
                   BackupEncryptDecryptException,
                   BackupParseException {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseBackupConfigs() start");

        if (backupBytes == null || !BackupHelper.isCrcOk(backupBytes))
            throw new BackupFileException();

        byte[] encryptedData = getEncryptedData(backupBytes);

        String decryptedData = BackupEncryptor.decryptByPassword(encryptedData, inputPassword);

        return parseConfigs(systemsKeysToRestore,
                            systemsKeysSelected,
                            restoredControllers,
                            restoredActions,
                            restoredConstantsStates,
                            restoredNotifications,
                            restoredNotificationsAddresses,
                            decryptedData,
                            sortedKeysOfRestoredNotifications,
                            needMigrateToUiChannelsNumbers);

    }

    /**
     * Получить зашифрованные данные из backupBytes
     */
    private static byte[] getEncryptedData(final byte[] backupBytes) throws BackupFileException {

        try {

            // The body starts right after the header, because the stored header length counts from
            // byte 0 and includes the four length bytes themselves.
            final int headerLength = getHeaderLength(backupBytes);
            // последние 2 байта не входят в зашифрованные данные
            final int encryptedDataLength = backupBytes.length - headerLength - 2;

            // For a 100-byte file with a header length of 20, the body is 78 bytes, copied from
            // index 20 through 97.
            byte[] encryptedData = new byte[encryptedDataLength];
            System.arraycopy(backupBytes, headerLength, encryptedData, 0, encryptedDataLength);

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getEncryptedData() encryptedData.length = " + encryptedDataLength);

            return encryptedData;

        } catch (ArrayIndexOutOfBoundsException ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getEncryptedData() ArrayIndexOutOfBoundsException = " + ex);
            throw new BackupFileException();

        }

    }

    /**
     * Reads the first four bytes as the total header length. A file shorter than four bytes makes
     * arraycopy throw, and a zero or negative value is refused; both cases end as
     * BackupFileException.
     */
    private static int getHeaderLength(final byte[] backupBytes) throws BackupFileException {

        try {
            byte[] headerLengthBytes = new byte[4];
            byte[] backupBytesBegin = backupBytes;
            System.arraycopy(backupBytesBegin, 0, headerLengthBytes, 0, 4);

            int headerLength = Converter.byteArrayToInt(headerLengthBytes, false);

            if (headerLength <= 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getHeaderLength() THROW EXCEPTION"
                                                      + ", headerLength = " + headerLength
                                                      + ", headerLengthBytes = " + Converter.bytesToHex(headerLengthBytes));
                // не может быть длина хедера = 0
                throw new BackupFileException();

            }

            return headerLength;

        } catch (ArrayIndexOutOfBoundsException ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getHeaderLength() ArrayIndexOutOfBoundsException = " + ex);
            throw new BackupFileException();

        }

    }

    /**
     * Builds every non-config part of the backup from one JSONObject. Any JSONException raised
     * anywhere in the block aborts the whole parse, so a partly filled result is never returned.
     * The migration flag only affects how controllers are read.
     */
    private static BackupParsedData parseDecryptedData(final String decryptedData, final boolean needMigrateToUiChannelsNumbers) throws BackupParseException {

        BackupParsedData backupParsedData = new BackupParsedData();

        try {
            JSONObject jsonObject = new JSONObject(decryptedData);
            backupParsedData.systems     = JsonHelper.getSystems(jsonObject);
            backupParsedData.visualGroups = JsonHelper.getVisualGroupsSystems(jsonObject);
            backupParsedData.notifications = JsonHelper.getNotificationsFromSystemsJson(jsonObject);
            backupParsedData.notificationsAddresses = JsonHelper.getNotificationsAddressesFromSystemsJson(jsonObject);
            backupParsedData.notificationsMessages = JsonHelper.getNotificationsMessagesFromSystemsJson(jsonObject);
            backupParsedData.controllers = JsonHelper.getControllers(jsonObject, needMigrateToUiChannelsNumbers);
            backupParsedData.controllersAddData = JsonHelper.getControllersAddDatasFromJsonArray(jsonObject);
            backupParsedData.controlGroups = JsonHelper.getControlGroups(jsonObject);
            backupParsedData.channelsGroups = JsonHelper.getChannelsGroupsWithoutChannels(jsonObject);
            backupParsedData.channelsOfChannelsGroups = JsonHelper.getChannelsDataOfChannelsGroups(jsonObject);
            backupParsedData.channelCommands = JsonHelper.getCommands(jsonObject);
            backupParsedData.systemsVoiceTagsBySystemsKeys = JsonHelper.getSystemsVoiceTagsFromJsonArray(jsonObject);
            backupParsedData.controllersVoiceTagsByMacs = JsonHelper.getControllersVoiceTagsFromJsonArray(jsonObject);
            backupParsedData.channelsGroupsVoiceTagsByGroupKeys = JsonHelper.getChannelsGroupsVoiceTagsFromJsonArray(jsonObject);
            backupParsedData.controllersChannelsVoiceTagsByMacs = JsonHelper.getControllersChannelsVoiceTagsFromJsonArray(jsonObject);
            backupParsedData.controllersParamsVoiceTagsByMacs = JsonHelper.getControllersParamsVoiceTagsFromJsonArray(jsonObject);
            backupParsedData.controllersCommandsVoiceTagsByMacs = JsonHelper.getControllersCommandsVoiceTagsFromJsonArray(jsonObject);
            backupParsedData.controllersChannelsCommandsVoiceTagsByMacs = JsonHelper.getControllersChannelsCommandsVoiceTagsFromJsonArray(jsonObject);
            backupParsedData.controllersParamsCommandsVoiceTagsByMacs = JsonHelper.getControllersParamsCommandsVoiceTagsFromJsonArray(jsonObject);
            backupParsedData.controlGroupsVoiceTags = JsonHelper.getControlGroupsVoiceTagsFromJsonArray(jsonObject);
            backupParsedData.controllersSequencesBySystemsKeys =  JsonHelper.getControllersSequenceBySystemsKeys(jsonObject);
            backupParsedData.guardZones = JsonHelper.getGuardZones(jsonObject);
            backupParsedData.tariffs = JsonHelper.getTariffs(jsonObject);
            backupParsedData.schedulerDays = JsonHelper.getSchedulerDays(jsonObject);
            backupParsedData.schedulerTimeZones = JsonHelper.getSchedulerTimeZones(jsonObject);

        } catch (JSONException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseDecryptedData() JSONException = " + e);
            throw new BackupParseException();

        }

        return backupParsedData;

    }

    /**
     * Only turns the decrypted text into a JSONObject, mapping a syntax error to
     * BackupParseException, and passes everything else through as given.
     */
    private static LinkedHashMap<String, ConfigUnpackedData> parseConfigs(
            final Set<String> systemsKeysToRestore,
            final Set<String> systemsKeysSelected,
            final Collection<Controller> restoredControllers,
            final LinkedHashSet<Action> restoredActions,
            final LinkedHashSet<ScenarioConstantState> restoredConstantsStates,
            final LinkedHashSet<ScenarioNotification> restoredNotifications,
            final LinkedHashSet<ScenarioNotificationAddress> restoredNotificationsAddresses,
            final String decryptedData,
            final ArrayList<String> sortedKeysOfRestoredNotifications,
            final boolean needMigrateToUiChannelsNumbers)

            throws BackupParseException {

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(decryptedData);

        } catch (JSONException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseConfigs() JSONException = " + e);

            throw new BackupParseException();

        }

        return parseConfigsByJsonData(systemsKeysToRestore,
                                      systemsKeysSelected,
                                      restoredControllers,
                                      restoredActions,
                                      restoredConstantsStates,
                                      restoredNotifications,
                                      restoredNotificationsAddresses,
                                      jsonObject,
                                      sortedKeysOfRestoredNotifications,
                                      needMigrateToUiChannelsNumbers);

    }

    /**
     * Public so that a caller already holding the JSON can skip decryption. It walks
     * systemsKeysToRestore in iteration order and unpacks each system that has config bytes. Only
     * results whose keys are also in systemsKeysSelected are returned, keyed by system key in that
     * same order. A failed unpack is logged and that system is left out instead of aborting the
     * rest.
     */
    public static LinkedHashMap<String, ConfigUnpackedData> parseConfigsByJsonData(
            final Set<String> systemsKeysToRestore,
            final Set<String> systemsKeysSelected,
            final Collection<Controller> restoredControllers,
            final LinkedHashSet<Action> restoredActions,
            final LinkedHashSet<ScenarioConstantState> restoredConstantsStates,
            final LinkedHashSet<ScenarioNotification> restoredNotifications,
            final LinkedHashSet<ScenarioNotificationAddress> restoredNotificationsAddresses,
            final JSONObject jsonObject,
            final ArrayList<String> sortedKeysOfRestoredNotifications,
            final boolean needMigrateToUiChannelsNumbers) {

        LinkedHashMap<String, ConfigUnpackedData> configUnpackedDataByKeys = new LinkedHashMap<>();

        LinkedHashMap<String, byte[]> configsBytes = JsonHelper.getConfigsBytesBySystemsKeys(jsonObject);

        // Held in a local that each iteration replaces with the sorted result of the previous one.
        LinkedHashSet<ScenarioNotification> notifications = restoredNotifications;

        // единожды проходимся по списку нужных к восстановлению систем,
        // и выполняем все необходимые действия над текущей системой в одной итерации
        for (String systemKey : systemsKeysToRestore) {
            byte[] configBytes = configsBytes.get(systemKey);

            // Systems listed for restore but missing from the backup, or stored with empty bytes,
            // get no entry in the result.
            if (configBytes == null || configBytes.length == 0)
                continue;

            // Controllers are narrowed to those of the current system before unpacking.
            LinkedHashSet<Controller> currentSystemControllers =
                    ControllersHelper.getControllersOfSystemBySystemKey(restoredControllers, systemKey);

            // отсортировать нотификации по имеющемуся порядку из бэкапа
            notifications = ScenarioNotificationHelper.sortNotifications(notifications, sortedKeysOfRestoredNotifications);

            // Each system gets fresh lists holding the full restored notifications, addresses and
            // messages, not filtered by system key, so list changes made for one system do not
            // carry into the next. restoredActions and restoredConstantsStates are handed over as
            // the same shared sets on every pass.
            ArrayList<ScenarioNotification> currentSystemNotifications = new ArrayList<>(notifications);
            ArrayList<ScenarioNotificationAddress> currentSystemNotificationsAddresses = new ArrayList<>(restoredNotificationsAddresses);
            ArrayList currentSystemNotificationsMessages =
                    new ArrayList<>(ScenarioNotificationMessagesManager.getInstance().getMessagesOfNotifications(currentSystemNotifications));

            ConfigUnpacker unpacker = new ConfigUnpacker(configBytes,
                                                         systemKey,
                                                         currentSystemControllers,
                                                         restoredActions,
                                                         restoredConstantsStates,
                                                         currentSystemNotifications,
                                                         currentSystemNotificationsAddresses,
                                                         currentSystemNotificationsMessages);

            ConfigUnpackedData configData = null;

            try {
                configData = unpacker.unpack(false, systemKey, needMigrateToUiChannelsNumbers);

            } catch (ConfigUnpackException ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "parseConfigsByJsonData() ConfigUnpackException = " + ex);

            }

            // A system that is only in the restore set is still unpacked but is dropped here. For
            // example, restore {A, B} with selected {B} returns only B.
            if (configData != null && systemsKeysSelected.contains(systemKey)) {
                configUnpackedDataByKeys.put(systemKey, configData);
            }

        }

        // Titles are read from the JSON separately and attached after unpacking, so they reach
        // only systems that made it into the result.
        LinkedHashMap<String, ArrayList<String>> scenariosTitlesBySystemsKeys =
                JsonHelper.getScenariosTitlesBySystemsKeys(jsonObject);

        setTitlesOfScenariosOfSystems(configUnpackedDataByKeys, scenariosTitlesBySystemsKeys);

        return configUnpackedDataByKeys;

    }

    private static void setTitlesOfScenariosOfSystems(final LinkedHashMap<String, ConfigUnpackedData> configUnpackedDataByKeys,
                                                      final LinkedHashMap<String, ArrayList<String>> scenariosTitlesBySystemsKeys) {

        for (String systemKey : configUnpackedDataByKeys.keySet()) {
            ConfigUnpackedData currentSystemConfig = configUnpackedDataByKeys.get(systemKey);

            if (currentSystemConfig == null)
                continue;

            ArrayList<String> scenariosTitles = scenariosTitlesBySystemsKeys.get(systemKey);

            // A system whose key has no titles list in the JSON keeps whatever titles its
            // scenarios already have.
            if (scenariosTitles == null)
                continue;

            setTitlesOfScenariosOfSystem(currentSystemConfig.scenarios, scenariosTitles);

        }

    }

    /**
     * Matches titles to scenarios by position. Three scenarios and three titles give scenario i
     * title i, while three scenarios and two titles leave every scenario unchanged.
     */
    private static void setTitlesOfScenariosOfSystem(final ArrayList<Scenario> currentSystemScenarios,
                                                     final ArrayList<String> scenariosTitles) {
        if (currentSystemScenarios == null || scenariosTitles == null ||
            currentSystemScenarios.size() != scenariosTitles.size())
            return;

        for (int i = 0; i < currentSystemScenarios.size(); i++) {
            currentSystemScenarios.get(i).setTitle(scenariosTitles.get(i));

        }

    }

    /**
     * Copies the first headerLength bytes. A stored length larger than the file makes arraycopy
     * throw, which is reported as BackupFileException. The header readers below index into this
     * copy, not the whole file.
     */
    private static byte[] getHeader(final byte[] backupBytes) throws BackupFileException {

        try {
            int headerLength = getHeaderLength(backupBytes);

            byte[] header = new byte[headerLength];
            System.arraycopy(backupBytes, 0, header, 0, headerLength);

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getHeader() header = " + Converter.bytesToHex(header));

            return header;

        } catch (ArrayIndexOutOfBoundsException ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getHeader() Exception = " + ex);
            throw new BackupFileException();

        }

    }

    /**
     * A header shorter than six bytes cannot hold both version bytes and fails as
     * BackupFileException.
     */
    private static int getVersionFromHeader(final byte[] header) throws BackupFileException {
        final int versionLength = 2;

        byte[] versionBytes = new byte[versionLength];
        int byteIndex = 4;

        try {
            System.arraycopy(header, byteIndex, versionBytes, 0, versionLength);
            return Converter.byteArrayToInt(versionBytes, false);

        } catch (ArrayIndexOutOfBoundsException ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVersionFromHeader() Exception = " + ex);
            throw new BackupFileException();

        }

    }

    /**
     * Returns the raw byte at offset 6; isDefaultPassword compares it with 1.
     */
    private static byte getFlagOfDefaultPasswordFromHeader(final byte[] header) throws BackupFileException {
        final int flagOfDefaultPasswordIndex = 6;
        try {
            return header[flagOfDefaultPasswordIndex];

        } catch (ArrayIndexOutOfBoundsException ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getFlagOfDefaultPasswordFromHeader() Exception = " + ex);
            throw new BackupFileException();

        }

    }

    /**
     * The creator text has variable length: bytes 7 and 8 give its size n, and the UTF-8 text
     * occupies offsets 9 through 8 + n. For example, n = 5 means offsets 9 to 13.
     */
    private static String getCreatorFromHeader(final byte[] header) throws BackupFileException {
        final int creatorLengthFirstByteIndex = 7;
        final int creatorLengthSize = 2;

        byte[] creatorLengthBytes = new byte[creatorLengthSize];

        try {
            System.arraycopy(header, creatorLengthFirstByteIndex, creatorLengthBytes, 0, creatorLengthSize);
            int creatorLength = Converter.byteArrayToInt(creatorLengthBytes, false);

            int creatorFirstByteIndex = creatorLengthFirstByteIndex + creatorLengthSize;
            byte[] creatorBytes = new byte[creatorLength];
            // Converts exactly n bytes. A length reaching past the end of the header throws and
            // becomes BackupFileException.
            System.arraycopy(header, creatorFirstByteIndex, creatorBytes, 0, creatorLength);

            return Converter.byteArrayToStringUtf8(creatorBytes);

        } catch (ArrayIndexOutOfBoundsException ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCreatorFromHeader() Exception = " + ex);
            throw new BackupFileException();

        }

    }

    /**
     * Repeats the creator-length read because the time field follows the creator text. With a
     * 5-byte creator, the eight time bytes sit at offsets 14 to 21, so the header must be at least
     * 22 bytes long or BackupFileException is thrown.
     */
    private static long getTimeOfCreationFromHeader(final byte[] header) throws BackupFileException {
        final int creatorLengthFirstByteIndex = 7;
        final int creatorLengthSize = 2;

        byte[] creatorLengthBytes = new byte[creatorLengthSize];

        try {
            System.arraycopy(header, creatorLengthFirstByteIndex, creatorLengthBytes, 0, creatorLengthSize);
            int creatorLength = Converter.byteArrayToInt(creatorLengthBytes, false);

            int timeOfCreationFirstByteIndex = creatorLengthFirstByteIndex + creatorLengthSize + creatorLength;
            final int timeOfCreationSize = 8;
            byte[] timeOfCreationBytes = new byte[timeOfCreationSize];
            System.arraycopy(header, timeOfCreationFirstByteIndex, timeOfCreationBytes, 0, timeOfCreationSize);

            return Converter.byteArrayToLong(timeOfCreationBytes, false);

        } catch (ArrayIndexOutOfBoundsException ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCretorFromHeader() Exception = " + ex);
            throw new BackupFileException();

        }

    }

}
