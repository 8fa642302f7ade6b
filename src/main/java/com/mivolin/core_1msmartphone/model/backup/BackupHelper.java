/*
 * Shared helpers for backup files: naming and recognising them by extension, checking the two-byte
 * CRC16 that trails backup data, and reshaping parsed backup content. Parsed content in a
 * BackupParsedData can be cut down to the chosen systems with leftDataOfNeedfulSystemsOnly. It can
 * then be turned into an ImportData with mapBackupDataToImportedData. The byte counts, password
 * flags and createCrc are package-private, so other code in this package can use the same field
 * sizes and CRC. The class keeps no mutable state, and every method is static.
 */
package com.mivolin.core_1msmartphone.model.backup;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessageHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.export_import.ImportData;
import com.mivolin.core_1msmartphone.model.protocols.CRC16;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDayUtils;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZoneUtils;
import com.mivolin.core_1msmartphone.model.tariff.TariffsUtils;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Arrays;
import java.util.Collection;

public class BackupHelper {

    /**
     * Extension of a compressed backup. It ends with FILE_EXT_UNZIP, so a name with this extension
     * also passes isBackupFile.
     */
    public static final String FILE_EXT_ZIP = "z1msbackup";
    public static final String FILE_EXT_UNZIP = "1msbackup";
    // true - Считаем массив по возрастающей, false - по убывающей
    public static final boolean SMALL_FIRST = true;
    /**
     * A single shared array of length zero.
     */
    public static final byte[] FAILED_ENCRYPTED_DATA = new byte[]{};

    /**
     * The two values of the one-byte default-password flag, whose width is
     * BYTES_COUNT_DEFAULT_PASSWORD_FLAG.
     */
    static final byte FLAG_DEFAULT_PASSWORD_FALSE = (byte) 0x00;
    static final byte FLAG_DEFAULT_PASSWORD_TRUE = (byte) 0x01;

    /**
     * Widths in bytes of fixed backup fields. BYTES_COUNT_CRC_LENGTH is also the size of the
     * trailing CRC that getCRC16 skips and isCrcOk reads.
     */
    static final int BYTES_COUNT_HEADER_LENGTH = 4;
    static final int BYTES_COUNT_CREATING_TIME_LENGTH = 8;
    static final int BYTES_COUNT_VERSION = 2;
    static final int BYTES_COUNT_CRC_LENGTH = 2;
    static final int BYTES_COUNT_CREATOR_LENGTH = 2;
    static final int BYTES_COUNT_DEFAULT_PASSWORD_FLAG = 1;

    private static final String TAG = "1m_c" + BackupHelper.class.getSimpleName();
    /**
     * Prefix for every log line this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "c" + BackupHelper.class.getSimpleName() + " ";

    /**
     * Read from string resources through the application context, so AppCore must already hold a
     * context when this is called.
     */
    public static String getDefaultPassword(){
        return AppCore.getContext().getString(R.string.backup_default_password);
    }

    /**
     * Joins "1mSmartphone_", the date and time text from DateHelper, and ".1msbackup". The format
     * of the date text is decided by DateHelper.
     */
    public static String createUnzipFileName(long currentTime) {
        String name = "1mSmartphone_";
        name += DateHelper.getDateAndTimeAsStringForFileName(currentTime);
        name += "." + FILE_EXT_UNZIP;
        return name;
    }

    /**
     * String.replace swaps every occurrence of "z1msbackup", not only the suffix. For example,
     * "a.z1msbackup" becomes "a.1msbackup".
     */
    public static String createUnzipFileNameByZipFileName(String fileNameZip){
        return fileNameZip.replace(FILE_EXT_ZIP, FILE_EXT_UNZIP);
    }

    /**
     * Every occurrence of "1msbackup" is replaced. That text is also the tail of "z1msbackup", so
     * a name that is already zipped, such as "a.z1msbackup", becomes "a.zz1msbackup".
     */
    public static String createZipFileNameByUnzipFileName(String unzipFileName){
        return unzipFileName.replace(FILE_EXT_UNZIP, FILE_EXT_ZIP);
    }

    /**
     * Also true for zip names, since "x.z1msbackup" ends with "1msbackup". Test isBackupZipFile
     * first when the two kinds must be told apart.
     */
    public static boolean isBackupFile(String fileName) {
        return fileName.endsWith(FILE_EXT_UNZIP);
    }

    public static boolean isBackupZipFile(String fileName) {
        return fileName.endsWith(FILE_EXT_ZIP);
    }

    /**
     * Hashes all but the last two bytes of data and turns the CRC into bytes with
     * Converter.intToByteArray_2 in SMALL_FIRST order. Callers therefore pass the payload followed
     * by a two-byte slot. Any exception is logged and an empty array is returned, which never
     * equals the two stored bytes in isCrcOk.
     */
    static byte[] createCrc(byte[] data) {
        try {
            int crc = getCRC16(data);
            byte[] crcData = Converter.intToByteArray_2(crc, SMALL_FIRST);
            return crcData;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createCrc() Exception = " + e);
        }
        return new byte[]{};
    }

    private static int getCRC16(byte[] bytes) {
        CRC16 crc16 = new CRC16();
        // The last BYTES_COUNT_CRC_LENGTH bytes are skipped as the CRC slot. For a 10-byte array,
        // only bytes 0 to 7 enter the CRC.
        int dataLength = bytes.length - BYTES_COUNT_CRC_LENGTH;
        crc16.update(bytes, 0, dataLength);
        return crc16.getValue();
    }

    static boolean isCrcOk(byte[] data) {
        // Besides the two CRC bytes, at least one payload byte is required. Null, empty or
        // two-byte input returns false here, before the copies below.
        if (data == null || data.length <= BYTES_COUNT_CRC_LENGTH) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isCrcOk() " +
                    "RETURN FALSE, backupData.length = " + ((data == null) ? "NULL" : data.length));
            return false;
        }

        // The stored CRC is taken from the last two bytes of data.
        byte[] crcFromData = new byte[BYTES_COUNT_CRC_LENGTH];
        System.arraycopy(data, data.length - BYTES_COUNT_CRC_LENGTH, crcFromData, 0, BYTES_COUNT_CRC_LENGTH);

        // The copy keeps the full length, with its last two bytes left zero, because createCrc
        // drops the last two bytes itself. For 10 bytes of data, bytes 0 to 7 are copied, and
        // those same 8 bytes are hashed.
        byte[] bytesWithoutCrc = new byte[data.length];
        System.arraycopy(data, 0, bytesWithoutCrc, 0, data.length - BYTES_COUNT_CRC_LENGTH);

        byte[] crc = createCrc(bytesWithoutCrc);

        // If createCrc failed it returned an empty array, so the comparison is false and the
        // mismatch is logged.
        boolean isEqual = Arrays.equals(crcFromData, crc);
        if (!isEqual)
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isCrcOk() " +
                "crcFromData = " + Converter.bytesToHex(crcFromData) + ", " +
                "crc = " + Converter.bytesToHex(crc));

        return isEqual;
    }

    /**
     * Copies every collection into a new ImportData with addAll and putAll. Map values such as
     * nested sets and maps are the same objects, not copies. version, creator and timeOfCreation
     * are not carried over, and channelCommands lands in ImportData.commands.
     */
    public static ImportData mapBackupDataToImportedData(BackupParsedData backupParsedData) {
        ImportData importData = new ImportData();

        importData.systems.addAll(backupParsedData.systems);
        importData.visualGroups.addAll(backupParsedData.visualGroups);
        importData.notifications.addAll(backupParsedData.notifications);
        importData.notificationsAddresses.addAll(backupParsedData.notificationsAddresses);
        importData.notificationsMessages.addAll(backupParsedData.notificationsMessages);
        importData.controllers.addAll(backupParsedData.controllers);
        importData.controllersAddData.addAll(backupParsedData.controllersAddData);
        importData.controlGroups.addAll(backupParsedData.controlGroups);
        importData.channelsGroups.addAll(backupParsedData.channelsGroups);
        importData.channelsOfChannelsGroups.addAll(backupParsedData.channelsOfChannelsGroups);
        importData.commands.addAll(backupParsedData.channelCommands);
        importData.systemsVoiceTagsBySystemsKeys.putAll(backupParsedData.systemsVoiceTagsBySystemsKeys);
        importData.controllersVoiceTagsByMacs.putAll(backupParsedData.controllersVoiceTagsByMacs);
        importData.channelsGroupsVoiceTagsByGroupKeys.putAll(backupParsedData.channelsGroupsVoiceTagsByGroupKeys);
        importData.controllersChannelsVoiceTagsByMacs.putAll(backupParsedData.controllersChannelsVoiceTagsByMacs);
        importData.controllersParamsVoiceTagsByMacs.putAll(backupParsedData.controllersParamsVoiceTagsByMacs);
        importData.controllersCommandsVoiceTagsByMacs.putAll(backupParsedData.controllersCommandsVoiceTagsByMacs);
        importData.controllersChannelsCommandsVoiceTagsByMacs.putAll(backupParsedData.controllersChannelsCommandsVoiceTagsByMacs);
        importData.controllersParamsCommandsVoiceTagsByMacs.putAll(backupParsedData.controllersParamsCommandsVoiceTagsByMacs);
        importData.controlGroupsVoiceTags.putAll(backupParsedData.controlGroupsVoiceTags);
        importData.commonCommandsVoiceTags.putAll(backupParsedData.commonCommandsVoiceTags);
        importData.controllersSequencesBySystemsKeys.putAll(backupParsedData.controllersSequencesBySystemsKeys);
        importData.guardZones.addAll(backupParsedData.guardZones);
        importData.tariffs.addAll(backupParsedData.tariffs);
        importData.schedulerDays.addAll(backupParsedData.schedulerDays);
        importData.schedulerTimeZones.addAll(backupParsedData.schedulerTimeZones);

        return importData;
    }

    /**
     * Builds a new BackupParsedData that holds only what belongs to the systems whose keys are in
     * systemsSelectedKeys, with the header fields copied unchanged. Most filters take the selected
     * keys directly, but some take a field of result that has already been filtered.
     */
    public static BackupParsedData leftDataOfNeedfulSystemsOnly(BackupParsedData backupParsedData,
                                                                Collection<String> systemsSelectedKeys
    ) {
        BackupParsedData result = new BackupParsedData();
        result.version = backupParsedData.version;
        result.creator = backupParsedData.creator;
        result.timeOfCreation = backupParsedData.timeOfCreation;
        result.systems = ControllersSystemsHelper.getNeedfulSystemsOnly(backupParsedData.systems, systemsSelectedKeys);
        result.visualGroups = VisualGroupHelper.getGroupsOfSystems(backupParsedData.visualGroups, systemsSelectedKeys);
        result.notifications = ScenarioNotificationHelper.getNotificationsOfSystems(backupParsedData.notifications, systemsSelectedKeys);
        result.notificationsAddresses = ScenarioNotificationAddressHelper.getAddressesOfSystems(backupParsedData.notificationsAddresses, systemsSelectedKeys);
        // Filtered against result.notifications, so this step must stay after notifications are
        // filtered. Run earlier, it would match against the still-empty default set.
        result.notificationsMessages = ScenarioNotificationMessageHelper.getMessagesOfNotifications(backupParsedData.notificationsMessages, result.notifications);
        result.controllers = ControllersHelper.getControllersOfSystems(backupParsedData.controllers, systemsSelectedKeys);
        result.controllersAddData = ControllersHelper.getControllersAddDatasOfSystems(backupParsedData.controllersAddData, systemsSelectedKeys);
        result.controlGroups = ControlGroupHelper.getControlGroupsOfSystems(backupParsedData.controlGroups, systemsSelectedKeys);
        result.channelsGroups = ChannelsGroupHelper.getGroupsOfSystems(backupParsedData.channelsGroups, systemsSelectedKeys);
        result.channelsOfChannelsGroups = ChannelsGroupHelper.getChannelsOfChannelsGroupsOfSystems(backupParsedData.channelsOfChannelsGroups, systemsSelectedKeys);
        result.channelCommands = ChannelCommandsHelper.getCommandsOfSystems(backupParsedData.channelCommands, systemsSelectedKeys);
        result.systemsVoiceTagsBySystemsKeys = ControllersSystemsHelper.getVoiceTagsOfNeedfulSystemsOnly(backupParsedData.systemsVoiceTagsBySystemsKeys, systemsSelectedKeys);
        // These voice tag filters read result.controllers, result.channelsGroups,
        // result.controlGroups and result.channelCommands. They must therefore run after those
        // fields are assigned; moved earlier, they would match against empty defaults.
        result.controllersVoiceTagsByMacs = ControllersHelper.getVoiceTagsOfControllersOfNeedfulControllersOnly(backupParsedData.controllersVoiceTagsByMacs, result.controllers);
        result.channelsGroupsVoiceTagsByGroupKeys = ChannelsGroupHelper.getVoiceTagsOfNeedfulGroupsOnly(backupParsedData.channelsGroupsVoiceTagsByGroupKeys, result.channelsGroups);
        result.controllersChannelsVoiceTagsByMacs = ControllersHelper.getVoiceTagsOfChannelsOrParamsOfNeedfulControllersOnly(backupParsedData.controllersChannelsVoiceTagsByMacs, result.controllers);
        result.controllersParamsVoiceTagsByMacs = ControllersHelper.getVoiceTagsOfChannelsOrParamsOfNeedfulControllersOnly(backupParsedData.controllersParamsVoiceTagsByMacs, result.controllers);
        result.controllersCommandsVoiceTagsByMacs = ControllersHelper.getVoiceTagsOfControllerCommandsOfNeedfulControllersOnly(backupParsedData.controllersCommandsVoiceTagsByMacs, result.controllers);
        result.controllersChannelsCommandsVoiceTagsByMacs = ControllersHelper.getVoiceTagsOfCommandsOfChannelsOrParamsOfNeedfulControllersOnly(backupParsedData.controllersChannelsCommandsVoiceTagsByMacs, result.controllers);
        result.controllersParamsCommandsVoiceTagsByMacs = ControllersHelper.getVoiceTagsOfCommandsOfChannelsOrParamsOfNeedfulControllersOnly(backupParsedData.controllersParamsCommandsVoiceTagsByMacs, result.controllers);
        result.controlGroupsVoiceTags = ControlGroupHelper.getVoiceTagsOfNeedfulControlGroupOnly_Groups(backupParsedData.controlGroupsVoiceTags, result.controlGroups);
        result.commonCommandsVoiceTags = ChannelCommandsHelper.getVoiceTagsOfNeedfulCommandsOnly(backupParsedData.commonCommandsVoiceTags, result.channelCommands);
        // From here to the end, each filter again takes systemsSelectedKeys directly, so these
        // steps do not depend on order.
        result.controllersSequencesBySystemsKeys = ControllersSystemsHelper.getControllersSequencesOfSystems(backupParsedData.controllersSequencesBySystemsKeys, systemsSelectedKeys);
        result.guardZones = GuardZoneHelper.getGuardsZonesOfSystems(backupParsedData.guardZones, systemsSelectedKeys);
        result.tariffs = TariffsUtils.getTariffsOfSystems(backupParsedData.tariffs, systemsSelectedKeys);
        result.schedulerDays = SchedulerDayUtils.getDaysOfSystems(backupParsedData.schedulerDays, systemsSelectedKeys);
        result.schedulerTimeZones = SchedulerTimeZoneUtils.getZonesOfSystems(backupParsedData.schedulerTimeZones, systemsSelectedKeys);

        return result;
    }
}
