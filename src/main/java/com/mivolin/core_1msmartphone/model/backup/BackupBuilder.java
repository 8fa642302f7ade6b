/*
 * Builds a password-encrypted backup blob for a chosen set of controller systems. buildBackup
 * gathers the systems and their controllers, control groups, channel commands, channel groups,
 * visual groups, tariffs, scheduler data and scenario notifications from the various manager
 * singletons. JsonHelper serialises all of that into one JSON object. Its text is encrypted
 * through BackupEncryptor. The result is written out as a header, the encrypted body and a
 * two-byte CRC from BackupHelper. The header records whether the default backup password was used,
 * the creating device and the creation time.
 */
package com.mivolin.core_1msmartphone.model.backup;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupDataOfChannel;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressesManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessagesManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.json.JsonHelper;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDayManager;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZoneManager;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.model.tariff.TariffManager;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONObject;

public class BackupBuilder {
    private static final String TAG = "1m_cBackupBuilder";
    private static final String TAG_LOG = "cBackupBuilder ";

    /**
     * Entry point; password must be non-null because createHeader calls equals on it, and a null
     * JSON result or a CRC of the wrong length ends in BackupEncryptDecryptException.
     */
    public static byte[] buildBackup(LinkedHashSet<String> keysOfSystemForBackup, String password,
                                     Map<String, ArrayList<String>> notAddedZones,
                                     ConfigPacker.IConfigPackerListener listener) throws BackupEncryptDecryptException {

        // Every later query takes its system list from this set, so keys that resolve to no system
        // simply contribute nothing.
        LinkedHashSet<ControllersSystem_v2> systemsForBackup = getSystemsForBackup(keysOfSystemForBackup);
        // The controllers, control groups and commands are gathered per system in iteration order,
        // so the LinkedHashSet results keep system order and drop duplicates by equals.
        LinkedHashSet<Controller> controllersForBackup = getControllersForBackup(systemsForBackup);
        LinkedHashSet<ControlGroup_v2> controlGroupsForBackup = getControlGroupsForBackup(systemsForBackup);
        LinkedHashSet<ChannelCommand_v2> channelsCommandsForBackup =
                getChannelsCommandsForBackup(systemsForBackup);

        Map<ControllerIdentifier,Map<Integer,ChannelsGroupDataOfChannel>> channelsGroupsData =
                ChannelsGroupsManager.getInstance().getChannelsGroupData(systemsForBackup);

        Collection<ChannelsGroup> channelsGroups =
                ChannelsGroupsManager.getInstance().getChannelsGroupOfSystems(systemsForBackup);

        // The controller sequence, visual group, tariff and scheduler maps below are requested
        // without passing keysOfSystemForBackup; any narrowing to the chosen systems happens
        // inside those managers or JsonHelper.
        Map<String, String> controllersSequenceMap =
                ControllersSystemsManager.getInstance().getControllersSequenceBySystemKey();

        LinkedHashMap<String, Collection<VisualGroup>> visualGroups =
                VisualGroupManager.getInstance().getVisualGroupsBySystemsKeys();

        Map<String, Collection<Tariff>> tariffs =
                TariffManager.getInstance().getTariffsBySystemsKeys();

        Map<String, Collection<SchedulerDay>> schedulerDays =
                SchedulerDayManager.getInstance().getDaysBySystemsKeys();

        Map<String, Collection<SchedulerTimeZone>> schedulerTimeZones =
                SchedulerTimeZoneManager.getInstance().getZonesBySystemsKeys();

        // Called before notifications are read, so scenario notifications that are no longer used
        // are removed from ScenarioManager state and never reach the backup; this is a side effect
        // of building a backup.
        ScenarioManager.getInstance().removeUnusedNotifications();
        // Notifications are fetched one system key at a time and merged into a LinkedHashSet, so
        // the result follows key order and a notification returned for several keys is kept once.
        Collection<ScenarioNotification> scenarioNotifications = new LinkedHashSet<>();
        for (String systemKey : keysOfSystemForBackup) {
            scenarioNotifications.addAll(ScenarioNotificationManager.getInstance().
                    getNotificationsOfSystems(Collections.singleton(systemKey)));
        }

        LinkedHashSet<ScenarioNotificationAddress> scenarioNotificationAddresses =
                ScenarioNotificationAddressesManager.getInstance().getAddressesOfSystems(keysOfSystemForBackup);

        // Messages are looked up from the merged notification set, so they depend on the pruning
        // and merging done just above.
        LinkedHashSet<ScenarioNotificationMessage> scenarioNotificationMessages =
                ScenarioNotificationMessagesManager.getInstance().getMessagesOfNotifications(scenarioNotifications);

        // Must run before createDataForBackup so that the preference-backed data added to the
        // system objects is part of the serialised JSON.
        ControllersSystemsHelper.addDataOfSystemsForExportOrBackupFromPreferences(systemsForBackup);

        JSONObject jsonData = JsonHelper.createDataForBackup(
                systemsForBackup,
                controllersForBackup,
                controlGroupsForBackup,
                channelsCommandsForBackup,
                notAddedZones,
                channelsGroupsData,
                channelsGroups,
                controllersSequenceMap,
                visualGroups,
                tariffs,
                schedulerDays,
                schedulerTimeZones,
                scenarioNotifications,
                scenarioNotificationAddresses,
                scenarioNotificationMessages,
                listener);

        // JsonHelper reports a serialisation failure as null, and that is turned into the checked
        // backup exception here.
        if (jsonData == null) {
            throw new BackupEncryptDecryptException();
        }

        String config = jsonData.toString();
        // Any encryption error inside BackupEncryptor is not thrown; it returns
        // BackupHelper.FAILED_ENCRYPTED_DATA, and that value is packed into the backup like real
        // ciphertext.
        byte[] encryptedConfig = encryptData(config, password);

        byte[] header = createHeader(password);
        byte[] backup = createBackupByHeaderAndEncryptedData(header, encryptedConfig);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "buildBackup() res.length = " + backup.length);
        return backup;
    }

    // Header layout: header size (4), version (2), default password flag (1),
    // creator size (2), creator (UTF-8), creation time (8)
    private static byte[] createHeader(String password) {
        // Format version written into bytes 4 and 5 of every header built here.
        int backupVersion = 6;
        byte[] versionBytes = Converter.intToByteArray_2(backupVersion, true);

        // Flag byte 6 is 1 only when the password equals BackupHelper.getDefaultPassword(), which
        // lets a reader know the default password applies.
        boolean useDefBackupPassword = password.equals(BackupHelper.getDefaultPassword());
        byte defaultPasswordFlag = (byte) (useDefBackupPassword ? 1 : 0);

        String creator = getCreator();
        byte[] creatorBytes = Converter.stringUtf8ToByteArray(creator);
        int creatorSize = creatorBytes.length;
        byte[] creatorSizeBytes = Converter.intToByteArray_2(creatorSize, true);

        long dateTime = System.currentTimeMillis();
        byte[] dateTimeBytes = Converter.longToByteArray_8(dateTime, true);

        // Fixed part is 4+2+1+2 = 9 bytes before the creator text, plus 8 for the time; a 20-byte
        // creator gives headerSize 37, with the time at offsets 29 to 36.
        int headerSize = 9 + creatorSize + 8;

        // The header's first four bytes hold its own total length, so a reader can find where the
        // encrypted data starts.
        byte[] headerSizeBytes = Converter.intToByteArray_4(headerSize, true);

        // The array is sized exactly to headerSize, so every copy below must land within the
        // offsets in the layout comment or arraycopy throws.
        byte[] resBackupHeader = new byte[headerSize];

        System.arraycopy(headerSizeBytes, 0, resBackupHeader, 0, 4);

        System.arraycopy(versionBytes, 0, resBackupHeader, 4, 2);

        resBackupHeader[6] = defaultPasswordFlag;

        // Creator length goes in two bytes, so a creator longer than 65535 UTF-8 bytes would not
        // fit this field.
        System.arraycopy(creatorSizeBytes, 0, resBackupHeader, 7, 2);

        System.arraycopy(creatorBytes, 0, resBackupHeader, 9,
                creatorBytes.length);

        System.arraycopy(dateTimeBytes, 0, resBackupHeader,
                9 + creatorBytes.length,
                8);

        // The logged offset equals headerSize, the position where encrypted data will begin.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createHeader() res = "
                + Converter.bytesToHex(resBackupHeader) + ", offset = "
                + (9 + creatorBytes.length + 8));

        return resBackupHeader;
    }

    // Backup layout: header, encrypted data, CRC (2)
    private static byte[] createBackupByHeaderAndEncryptedData(byte[] header, byte[] encryptedData) throws BackupEncryptDecryptException {
        // For a 37-byte header and 1000 bytes of ciphertext the buffer is 1039 bytes, with the CRC
        // going into offsets 1037 and 1038.
        int totalSize = header.length + encryptedData.length + 2;
        byte[] backup = new byte[totalSize];
        int offset = 0;
        System.arraycopy(header, 0, backup, offset, header.length);
        offset += header.length;
        System.arraycopy(encryptedData, 0, backup, offset, encryptedData.length);
        offset += encryptedData.length;
        // The CRC is computed over the whole buffer while its last two bytes are still zero, so a
        // reader must reproduce that same convention to verify it.
        byte[] crcData = BackupHelper.createCrc(backup);
        // Anything other than exactly two CRC bytes is treated as a build failure rather than
        // being truncated or padded.
        if (crcData.length == 2) {
            System.arraycopy(crcData, 0, backup, offset, 2);
        } else {
            throw new BackupEncryptDecryptException();
        }
        return backup;
    }

    private static LinkedHashSet<ControllersSystem_v2> getSystemsForBackup(
            Collection<String> keysOfSystems) {
        // The rest of buildBackup works on the set that cloneSystems returns, including the
        // preference data added to it later.
        LinkedHashSet<ControllersSystem_v2> systems = ControllersSystemsManager.getInstance().getSystemsByKeys(keysOfSystems);
        return ControllersSystemsHelper.cloneSystems(systems);
    }

    /**
     * Identifiers come from ControllersManager for each system, but the Controller objects
     * themselves are taken from the full ControllersDbManager list filtered by those identifiers.
     */
    private static LinkedHashSet<Controller> getControllersForBackup(
            Collection<ControllersSystem_v2> systems) {
        LinkedHashSet<ControllerIdentifier> controllerIdentifiers = new LinkedHashSet<>();
        for (ControllersSystem_v2 system : systems) {
            controllerIdentifiers.addAll(ControllersManager.getInstance()
                    .getIdentifiersOfControllersOfSystem(system));
        }
        LinkedHashSet<Controller> allDbControllers =
                ControllersDbManager.getInstance().getControllers();
        LinkedHashSet<Controller> resControllers =
                ControllersHelper.getControllersByIdentifiers(allDbControllers, controllerIdentifiers);
        return resControllers;
    }

    private static LinkedHashSet<ControlGroup_v2> getControlGroupsForBackup(
            Collection<ControllersSystem_v2> systems) {
        // Control groups are read from the database per system key and merged, so a group listed
        // under several systems appears once.
        LinkedHashSet<ControlGroup_v2> controlGroups = new LinkedHashSet<>();
        for (ControllersSystem_v2 system : systems) {
            Collection<ControlGroup_v2> collection = ControllersDbManager.getInstance()
                    .getAllControlGroupsOfSystem(system.getKey());
            controlGroups.addAll(collection);
        }
        return controlGroups;
    }

    /**
     * Channel commands are read from the database per system key and merged in system order,
     * dropping duplicates by equals.
     */
    private static LinkedHashSet<ChannelCommand_v2> getChannelsCommandsForBackup(
            Collection<ControllersSystem_v2> systems) {
        LinkedHashSet<ChannelCommand_v2> commands = new LinkedHashSet<>();
        for (ControllersSystem_v2 system : systems) {
            Collection<ChannelCommand_v2> collection = ControllersDbManager.getInstance()
                    .getCommandsOfSystem(system.getKey());
            commands.addAll(collection);
        }
        return commands;
    }

    /**
     * Creator text is brand_model followed by the device MAC string from DeviceHelper in
     * parentheses; it is stored as UTF-8 in the header.
     */
    private static String getCreator() {
        String brand = DeviceHelper.getBrand();
        String model = DeviceHelper.getModel();
        String intMacAddress = DeviceHelper.getDeviceMacAsString(AppCore.getContext());
        String res = brand + "_" + model + " (" + intMacAddress + ")";
        return res;
    }

    /**
     * Always hashes the plain password, so the same password yields the same key here and in
     * BackupEncryptor.decryptByPassword.
     */
    private static byte[] encryptData(String dataForEncrypting, String password) {
        return BackupEncryptor.encryptByPassword(dataForEncrypting, password);
    }
}
