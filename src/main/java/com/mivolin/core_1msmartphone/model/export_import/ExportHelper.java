/*
 * Gathers the configuration of selected controller systems (controllers, control groups, channel
 * commands, scenario keys, channel groups, visual groups, tariffs, scheduler days and zones,
 * notifications with their addresses and messages) and hands it to JsonHelper. The result is
 * either written as temporary files in the "export" internal-storage folder or returned at once as
 * CP1251 byte blocks. The single shared instance then streams those files: getNextPacketForSend
 * walks the files in order, returns each block, then an end-of-file marker, and an empty packet
 * once nothing is left or a step fails. getPacketsCountForSend counts the same blocks plus one
 * marker per file, and onFinishExport resets the cursors and deletes the files. Separate static
 * helpers build the QR code payload and a lite JSON of system credentials.
 */
package com.mivolin.core_1msmartphone.model.export_import;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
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
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.json.JsonHelper;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDayManager;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZoneManager;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.model.tariff.TariffManager;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupHelper;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.FileHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportHelper {
    private static final String TAG = "1m_c" + "ExportHelper";
    /**
     * Prefix put in front of every log entry written by this class.
     */
    private static final String TAG_LOG = "cExportHelper ";

    private static final String FOLDER_INTERNAL_STORAGE = "export";        //папка в хранилище телефона, где хранятся данные для экспорта в файлы
    /**
     * Base name of temporary export files; createFileName appends the block number and extension.
     */
    private static final String FILE_NAME = "tmp";
    private static final String FILE_EXTENSION = "json";

    /**
     * Keys of the per-system JSON object built by the lite export (createExportData_Lite).
     */
    public static final String JSON_SYSTEM_ID = "id";
    public static final String JSON_SYSTEM_HOME_NETWORK_SSID = "wifi_ssid";
    public static final String JSON_SYSTEM_HOME_NETWORK_PASSWORD = "wifi_password";
    public static final String JSON_SYSTEM_PASSWORD = "password";
    public static final String JSON_SYSTEM_NAME_BASE64 = "name";

    //--------------------------------------экспорт по WiFi--------------------------------------
    private static ExportHelper mInstance;

    /**
     * Position in mFiles of the file being streamed; -1 before the first file, and getNextFileData
     * pre-increments it before reading.
     */
    private int mFileIndex;
    /**
     * Position in mFileData of the last block handed out; -1 means the next call to
     * getNextPacketForSend must load the next file, which happens at start and after each
     * end-of-file marker.
     */
    private int mBlockIndex;
    private String[] mFiles;                        //список путей к файлам, где хранятся данные для экспорта
    private ArrayList<byte[]> mFileData;  //список блоков для отправки в текущем файле экспорта
    /**
     * Set by createDataForExport and used when streaming; getPacketsCountForSend only predicts the
     * streamed count when it is given this same size.
     */
    private int mByteArraySize;                     //размер блока для отправки (в байтах)

    /**
     * Private so getInstance is the only way to obtain the streaming object and its cursors.
     */
    private ExportHelper() {
        initObjects();
    }

    /**
     * Puts the streaming cursors back to their start values; an empty mFiles forces
     * getNextPacketForSend to re-read the folder listing on its next call.
     */
    private void initObjects() {
        mFileIndex = -1;
        mBlockIndex = -1;
        mFiles = new String[0];
        mFileData = new ArrayList<>();
        mByteArraySize = 1024;
    }

    /**
     * Lazily creates the shared instance; the method is synchronized so two first calls cannot
     * each build one.
     */
    public static synchronized ExportHelper getInstance() {
        if (mInstance == null)
            mInstance = new ExportHelper();
        return mInstance;
    }

    /*Запускает процесс подготовки данных для экспорта в файлы*/
    public void createDataForExport(
            int byteArraySize,
            Map<String, Integer> systemsKeysWithPermissions,
            Map<String, LinkedHashSet<ControllerIdentifier>> selectedControllersBySystemKey,
            ConfigPacker.IConfigPackerListener listenerExportData
    ) {

        // Stored first, so the later streaming of the written files splits them with the size the
        // caller chose here.
        mByteArraySize = byteArraySize;

        // Any exception during gathering or writing is only logged; the method returns nothing
        // either way.
        try {
            //системы
            LinkedHashSet<ControllersSystem_v2> systemForExport = getSystemsForExport(systemsKeysWithPermissions.keySet());

            //присваиваем системам уровни доступа
            ControllersSystemsHelper.setPermissions(systemForExport, systemsKeysWithPermissions);

            // Only controllers explicitly selected under each system's key are exported, not every
            // controller of the system.
            Set<Controller> controllers = getControllersForExport(systemForExport, selectedControllersBySystemKey);

            // Control groups are narrowed to those of the selected controllers; a system with no
            // entry in the selection map contributes none.
            Set<ControlGroup_v2> controlGroups = getControlGroupsForExportWithControllersOnly(systemForExport, selectedControllersBySystemKey);

            // Channel commands are taken for whole systems and are not narrowed by the controller
            // selection.
            Set<ChannelCommand_v2> channelCommands = getChannelsCommandsForExport(systemForExport);

            //сценарии
            //ключи систем
            LinkedHashSet<String> systemsKeys = ControllersSystemsHelper.getKeysOfSystems(systemForExport);
            // Visual groups below are filtered by the same controller selection, while controller
            // sequences, tariffs, days and zones come unfiltered from their managers for every
            // system key.
            LinkedHashMap<String, ArrayList<String>> scenariosKeysBySystemKey = ScenarioManager.getInstance().getSortedKeysOfNotFailedScenariosBySystemsKeys(systemsKeys);

            //данные группы каналов
            Map<ControllerIdentifier, Map<Integer, ChannelsGroupDataOfChannel>> channelsGroupData = ChannelsGroupsManager.getInstance().getChannelsGroupData(systemForExport);
            //список групп каналов
            Collection<ChannelsGroup> channelsGroups = ChannelsGroupsManager.getInstance().getChannelsGroupOfSystems(systemForExport);

            //последовательность контроллеров в системе
            Map<String, String> controllersSequencesBySystemKey = ControllersSystemsManager.getInstance().getControllersSequenceBySystemKey();

            //визуальные группы
            Map<String, Collection<VisualGroup>> visualGroupsBySystemKeys = getVisualGroupsBySystemsKeysWithControllersOnly(
                    VisualGroupManager.getInstance().getVisualGroupsBySystemsKeys(),
                    selectedControllersBySystemKey
            );

            //тарифы
            Map<String, Collection<Tariff>> tariffsBySystemKeys = TariffManager.getInstance().getTariffsBySystemsKeys();

            //дни
            Map<String, Collection<SchedulerDay>> daysBySystemKey = SchedulerDayManager.getInstance().getDaysBySystemsKeys();

            //зоны
            Map<String, Collection<SchedulerTimeZone>> zonesBySystemKey = SchedulerTimeZoneManager.getInstance().getZonesBySystemsKeys();

            //уведомления
            LinkedHashSet<ScenarioNotification> notificationsForExport = ScenarioNotificationManager.getInstance().getNotificationsOfSystems(systemsKeysWithPermissions.keySet());

            //адреса уведомлений
            LinkedHashSet<ScenarioNotificationAddress> addressesForExport = ScenarioNotificationAddressesManager.getInstance().getAddressesOfSystems(systemsKeysWithPermissions.keySet());

            //сообщения уведомлений
            LinkedHashSet<ScenarioNotificationMessage> messages = ScenarioNotificationMessagesManager.getInstance().getMessagesOfNotifications(notificationsForExport);

            //добавить данные систем
            ControllersSystemsHelper.addDataOfSystemsForExportOrBackupFromPreferences(systemForExport);

            //создание данных для экспорта и сохранение их в файлы
            JsonHelper.createDataForExportAndSaveToItFiles(
                    systemForExport, controllers, controlGroups, channelCommands,
                    scenariosKeysBySystemKey,
                    channelsGroupData,
                    channelsGroups,
                    controllersSequencesBySystemKey,
                    visualGroupsBySystemKeys,
                    tariffsBySystemKeys,
                    daysBySystemKey,
                    zonesBySystemKey,
                    notificationsForExport,
                    addressesForExport,
                    messages,
                    listenerExportData
            );

        } catch (Exception e) {
            // Failures end preparation here; no files may have been written, and the listener is
            // not called from this block.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createDataForExport() Exception = " + e);
        }

    }

    /**
     * Cursors are reset before the folder is cleared, so a later export starts from a fresh
     * listing instead of paths to deleted files.
     */
    public void onFinishExport() {
        initObjects();
        removeTmpExportFiles();
    }

    /**
     * Each call returns one packet. For a file split into 3 blocks the calls yield block 0, block
     * 1, block 2, then the end-of-file marker, and the following call opens the next file. After
     * the last file an empty (failed) packet is returned.
     */
    public byte[] getNextPacketForSend() {

        //если список файлов еще не загружен
        if (mFiles.length == 0) {
            // The listing is read once per export and then kept until initObjects clears it.
            mFiles = FileHelper.getFilesPathOfFolder_InternalStorage(AppCore.getContext(), FOLDER_INTERNAL_STORAGE);
        }

        // An empty folder means there is nothing to send, signalled by the zero-length packet.
        if (mFiles.length == 0) {
            return createFailedPacket();
        }

        //если последний блок предыдущего файла был отправлен или это первый вызов
        if (mBlockIndex == -1) {
            // Loads and splits the next file in the listing; reached on the first call and after
            // every end-of-file marker.
            mFileData = getNextFileData();
            mBlockIndex = -1;
        }

        // Empty when every file was already sent, the file's text was empty, or CP1251 conversion
        // failed; the caller sees the same empty packet in all three cases.
        if (mFileData.size() == 0) {
            return createFailedPacket();
        }

        //если данные файла закончились
        if (mBlockIndex >= mFileData.size() - 1) {
            mBlockIndex = -1;
            return createPacketEndOfFile();
        } else {
            // Pre-increment moves from the last sent block to the next one, so the first call
            // after loading returns index 0.
            return mFileData.get(++mBlockIndex);
        }
    }

    /**
     * Failed packets are zero-length arrays, so any empty array passed in is reported as failed.
     */
    public static boolean isFailedPacket(byte[] data) {
        return Arrays.equals(data, createFailedPacket());
    }

    /**
     * isPacketEndOfFile compares by content, so any two-byte array holding these two values is
     * read as the marker.
     */
    private static byte[] createPacketEndOfFile() {
        return new byte[]{(byte) 0xaa, (byte) 0xbb};
    }

    /**
     * A new empty array on each call; both checks use Arrays.equals, so array identity never
     * matters.
     */
    private static byte[] createFailedPacket() {
        return new byte[]{};
    }

    public static boolean isPacketEndOfFile(byte[] data) {
        return Arrays.equals(data, createPacketEndOfFile());
    }

    /**
     * Advances to the next file path and returns its content split into blocks of mByteArraySize.
     */
    private ArrayList<byte[]> getNextFileData() {


        //если достигли последнего файла
        if (mFileIndex >= mFiles.length - 1) {
            return new ArrayList<>();
        }
        //переход на следующий файл
        String file = mFiles[++mFileIndex];
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNextFileData() file = " + file);

        //получение данных из файла
        String data = FileHelper.getStringFromFile_InternalStorage(AppCore.getContext(), FOLDER_INTERNAL_STORAGE, file);
        //преобразовать полученные данные в блоки байт для отправки
        return data.equals("") ? new ArrayList<>() : convertDataForSend(mByteArraySize, data);
    }
    //----------------------------------------------------------------------------

    //--------------------------------------работа с файлами--------------------------------------

    public static void removeTmpExportFiles() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeTmpExportFiles() ");
        // Clears the whole export folder, so every file there is removed, not only those named by
        // createFileName.
        FileHelper.clearFolder_InternalStorage(AppCore.getContext(), FOLDER_INTERNAL_STORAGE);
    }

    //сохранить данные в новый временный файл экспорта
    public static void saveTmpExportFile(JSONObject privilege, int blockNum) {
        // A null object writes no file.
        if (privilege == null)
            return;

        // The block number makes each file name distinct within one export, e.g. 0 and 1 give
        // "tmp0.json" and "tmp1.json".
        String fileName = createFileName(blockNum);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveTmpExportFile() fileName = " + fileName);

        // Stored as JSON text; getNextFileData later reads it back as a string and converts it to
        // CP1251 blocks.
        FileHelper.writeFileInternalStorage(AppCore.getContext(), FOLDER_INTERNAL_STORAGE, fileName, privilege.toString());
    }

    private static String createFileName(int blockNum) {
        // For blockNum 3 this yields "tmp3.json".
        return FILE_NAME + blockNum + '.' + FILE_EXTENSION;
    }

    //вернет количество блоков для отправки всех данных экспорта
    public static int getPacketsCountForSend(int packetSize) {
        // Any exception while listing or reading makes the count -1, which callers must tell apart
        // from a real count.
        try {
            //список файлов с данными для экспорта
            String[] files = FileHelper.getFilesPathOfFolder_InternalStorage(AppCore.getContext(), FOLDER_INTERNAL_STORAGE);

            int totalBlocksCount = 0; //общее количество блоков

            // Each file is read and split exactly as getNextFileData does, so the per-file block
            // counts match streaming done with the same size.
            for (String fileName : files) {
                //получение данных из файла
                String data = FileHelper.getStringFromFile_InternalStorage(AppCore.getContext(), FOLDER_INTERNAL_STORAGE, fileName);

                //преобразовать полученные данные в блоки байт для отправки
                totalBlocksCount += data.equals("") ? 0 : convertDataForSend(packetSize, data).size();
            }

            //учитываем еще блок признака конца файла
            totalBlocksCount += files.length;

            // Two files split into 3 and 2 blocks give 5 data blocks plus 2 end-of-file markers,
            // so 7.
            return totalBlocksCount;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPacketsCountForSend() Exception = " + e);
            // -1 marks failure; a real count is never negative.
            return -1;
        }

    }

    //----------------------------------------------------------------------------


    //--------------------------------------преобразование данных для отправки--------------------------------------
    private static ArrayList<byte[]> convertDataForSend(int packetSize, String dataString) {
        // A conversion failure returns an empty list, the same result callers get for empty data.
        try {
            //преобразовать в байты (кодировка CP1251)
            byte[] dataBytes = Converter.stringCp1251ToByteArray(dataString);

            //преобразовать в блоки байт для отправки
            return Converter.getArrayListOfByteArraysFromByteArray(packetSize, dataBytes);

        } catch (Exception e) {
            // Logged with the method name; the empty list makes getNextPacketForSend return the
            // failed packet.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertDataForSend() String Exception = " + e);
            return new ArrayList<>();
        }
    }
    //----------------------------------------------------------------------------


    //--------------------------------------данные для формирования QR кода--------------------------------------

    public static String createQrCodeData_ModeFull() {
        // A new export key is generated on every call; if generation fails the payload still
        // carries an empty key string.
        String generateNewExportKeyAndGetItAsString = generateNewExportKeyAndGetItAsString();
        String ssid = ImWiFiManager.getInstance().getSsid();
        // SSID and own IP come from ImWiFiManager at call time.
        String ownIp = ImWiFiManager.getInstance().getOwnIp();

        //свой адрес ssid protocolVersion
        JSONObject jsonObjectAddressAndSsid = new JSONObject();
        try {
            jsonObjectAddressAndSsid.put("key", generateNewExportKeyAndGetItAsString);
            jsonObjectAddressAndSsid.put("ssid", ssid);
            jsonObjectAddressAndSsid.put("ip", ownIp);
            // Same protocol version value as the lite export writes.
            jsonObjectAddressAndSsid.put("protocol_version", 4);

            //версия нашего приложения
            jsonObjectAddressAndSsid.put("app_vendor", Control.getInstance().getOwnAppVendor().getId());
        } catch (JSONException e) {
            // On a JSONException the keys put before the failure remain, and that partial object
            // is still returned.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createQrCodeData_ModeFull() Exception = " + e);
        }

        return jsonObjectAddressAndSsid.toString();
    }

    //сгенерировать новый ключ для экспорта и вернуть его строковое представление
    private static String generateNewExportKeyAndGetItAsString() {
        try {
            // The key's encoded bytes are turned into text by Converter.byteArrayToString; any
            // failure yields an empty string.
            return Converter.byteArrayToString(Security.generateExportSecretKey().getEncoded());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "generateNewExportKeyAndGetItAsString() Exception = " + e);
            return "";
        }
    }
    //----------------------------------------------------------------------------

    //вернуть сформированные данные для экспорта в виде блоков байтов в кодировке CP1251
    public static ArrayList<byte[]> getDataForExport(
            int byteArraySize,
            Map<String, Integer> selectedSystemsKeysWithPermissions,
            ConfigPacker.IConfigPackerListener listenerExportData

    ) {
        // Unlike createDataForExport, this takes whole systems with no controller selection: all
        // controllers, all control groups and all visual groups are included, and the result is
        // returned in memory instead of being written to files.
        try {
            //системы
            LinkedHashSet<ControllersSystem_v2> systems = getSystemsForExport(selectedSystemsKeysWithPermissions.keySet());
            //присваиваем системам уровни доступа
            ControllersSystemsHelper.setPermissions(systems, selectedSystemsKeysWithPermissions);

            // Every controller belonging to any chosen system, with duplicates across systems
            // removed.
            Set<Controller> controllers = getControllersForExport(systems);

            // All control groups of each chosen system, unfiltered.
            Set<ControlGroup_v2> controlGroups = getControlGroupsForExport(systems);

            Set<ChannelCommand_v2> channelCommands = getChannelsCommandsForExport(systems);

            //сценарии
            //ключи систем
            LinkedHashSet<String> systemsKeys = ControllersSystemsHelper.getKeysOfSystems(systems);

            // Scenario keys are grouped by the same system keys gathered from the cloned systems.
            LinkedHashMap<String, ArrayList<String>> scenariosKeysBySystemKey = ScenarioManager.getInstance().getSortedKeysOfNotFailedScenariosBySystemsKeys(systemsKeys);

            //данные группы каналов
            Map<ControllerIdentifier, Map<Integer, ChannelsGroupDataOfChannel>> channelsGroupData = ChannelsGroupsManager.getInstance().getChannelsGroupData(systems);
            //список групп каналов
            Collection<ChannelsGroup> channelsGroups = ChannelsGroupsManager.getInstance().getChannelsGroupOfSystems(systems);

            //последовательность контроллеров в системе
            Map<String, String> controllersSequencesBySystemKey = ControllersSystemsManager.getInstance().getControllersSequenceBySystemKey();

            //визуальные группы
            Map<String, Collection<VisualGroup>> visualGroupsBySystemKeys = VisualGroupManager.getInstance().getVisualGroupsBySystemsKeys();

            //тарифы
            Map<String, Collection<Tariff>> tariffsBySystemKeys = TariffManager.getInstance().getTariffsBySystemsKeys();

            //дни
            Map<String, Collection<SchedulerDay>> daysBySystemKey = SchedulerDayManager.getInstance().getDaysBySystemsKeys();

            //зоны
            Map<String, Collection<SchedulerTimeZone>> zonesBySystemKey = SchedulerTimeZoneManager.getInstance().getZonesBySystemsKeys();

            //уведомления
            LinkedHashSet<ScenarioNotification> notificationsForExport = ScenarioNotificationManager.getInstance().getNotificationsOfSystems(selectedSystemsKeysWithPermissions.keySet());

            //адреса уведомлений
            LinkedHashSet<ScenarioNotificationAddress> addressesForExport = ScenarioNotificationAddressesManager.getInstance().getAddressesOfSystems(selectedSystemsKeysWithPermissions.keySet());

            //сообщения уведомлений
            LinkedHashSet<ScenarioNotificationMessage> messages = ScenarioNotificationMessagesManager.getInstance().getMessagesOfNotifications(notificationsForExport);

            //добавить данные систем
            ControllersSystemsHelper.addDataOfSystemsForExportOrBackupFromPreferences(systems);

            //создание данных для экспорта
            JSONObject dataForExport = JsonHelper.createDataForExport(
                    systems, controllers, controlGroups, channelCommands,
                    scenariosKeysBySystemKey,
                    channelsGroupData,
                    channelsGroups,
                    controllersSequencesBySystemKey,
                    visualGroupsBySystemKeys,
                    tariffsBySystemKeys,
                    daysBySystemKey,
                    zonesBySystemKey,
                    notificationsForExport,
                    addressesForExport,
                    messages,
                    listenerExportData
            );

            //преобразовать в строку
            String dataString = dataForExport == null ? "" : dataForExport.toString();
            // A null JSON result is turned into an empty string before conversion, so no null
            // reaches the converter.
            return convertDataForSend(byteArraySize, dataString);

        } catch (Exception e) {
            // Failures give an empty block list, matching what convertDataForSend returns on its
            // own failure.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDataForExport() Exception = " + e);
            return new ArrayList<>();
        }

    }

    /*возвращает системы с выбранными при экспорте данными для формирования данных экспорта*/
    private static LinkedHashSet<ControllersSystem_v2> getSystemsForExport(Collection<String> selectedKeysOfSystems) {
        //все системы
        LinkedHashSet<ControllersSystem_v2> allSystems = ControllersSystemsManager.getInstance().getAllSystems();
        //клонируем системы, чтоб не оставлять ссылку
        LinkedHashSet<ControllersSystem_v2> clonedAllSystems = ControllersSystemsHelper.cloneSystems(allSystems);
        //выбранные системы
        LinkedHashSet<ControllersSystem_v2> selectedSystems = ControllersSystemsHelper.getSystemsByKeys(clonedAllSystems, selectedKeysOfSystems);

        // The selection is made from the result of cloneSystems rather than from the manager's set
        // directly; callers then set permissions and add data on these returned objects.
        return selectedSystems;
    }

    /**
     * Collects identifiers of every controller of each system; the LinkedHashSet keeps first-seen
     * order and drops a controller listed under several systems, then matches them against the
     * database list.
     */
    private static Set<Controller> getControllersForExport(Collection<ControllersSystem_v2> systems) {
        //идентификаторы контроллеров всех систем
        LinkedHashSet<ControllerIdentifier> identifiers = new LinkedHashSet<>();
        for (ControllersSystem_v2 s : systems) {
            identifiers.addAll(ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(s));
        }

        //контроллеры, относящиеся ко всем системам
        return ControllersHelper.getControllersByIdentifiers(ControllersDbManager.getInstance().getControllers(), identifiers);
    }

    /**
     * Variant used by the file export: identifiers come only from the caller's selection map,
     * keyed by system key.
     */
    private static Set<Controller> getControllersForExport(Collection<ControllersSystem_v2> systems, Map<String, LinkedHashSet<ControllerIdentifier>> controllersBySystemKey) {
        //идентификаторы выбранных контроллеров всех систем
        LinkedHashSet<ControllerIdentifier> identifiers = new LinkedHashSet<>();
        for (ControllersSystem_v2 s : systems) {
            // A system with no entry in the map gives null and adds no controllers.
            LinkedHashSet<ControllerIdentifier> controllersIdentifiersOfSystem = controllersBySystemKey.get(s.getKey());

            //controllersBySystemKey может не содержать ключ системы
            if (controllersIdentifiersOfSystem != null)
                //если они еще не были добавлены из других систем
                identifiers.addAll(controllersIdentifiersOfSystem);
        }

        //контроллеры, относящиеся ко всем системам
        return ControllersHelper.getControllersByIdentifiers(ControllersDbManager.getInstance().getControllers(), identifiers);
    }

    //вернет группы всех контроллеров в соответствующих системах
    private static Set<ControlGroup_v2> getControlGroupsForExport(Collection<ControllersSystem_v2> systems) {
        // A HashSet merges groups from all systems; their order is not kept.
        Set<ControlGroup_v2> result = new HashSet<>();

        for (ControllersSystem_v2 s : systems) {
            result.addAll(ControllersDbManager.getInstance().getAllControlGroupsOfSystem(s.getKey()));
        }

        return result;
    }

    /**
     * For each system, database groups are narrowed to those of the controllers selected for that
     * system's key.
     */
    private static Set<ControlGroup_v2> getControlGroupsForExportWithControllersOnly(Collection<ControllersSystem_v2> systems, Map<String, LinkedHashSet<ControllerIdentifier>> controllersBySystemKey) {
        Set<ControlGroup_v2> result = new HashSet<>();

        for (ControllersSystem_v2 s : systems) {
            //группы всех контроллеров в соответствующих системах из БД
            ArrayList<ControlGroup_v2> controlGroups = ControllersDbManager.getInstance().getAllControlGroupsOfSystem(s.getKey());

            //получить выбранные контроллеры данной системы
            LinkedHashSet<ControllerIdentifier> controllerIdentifiers = controllersBySystemKey.get(s.getKey());
            //controllerIdentifiers может быть null
            Set<ControlGroup_v2> controlGroupsWithControllersOnly = controllerIdentifiers == null ? new HashSet<>() : ControlGroupHelper.getGroupsOfControllers(controlGroups, controllerIdentifiers);

            // Merged into one set, so equal groups from different systems appear once.
            result.addAll(controlGroupsWithControllersOnly);
        }

        return result;
    }

    /**
     * Runs over every system key present in the visual-group map, not only the exported systems. A
     * key with no visual groups or no selected controllers maps to an empty set, so every key of
     * the input appears in the result.
     */
    private static Map<String, Collection<VisualGroup>> getVisualGroupsBySystemsKeysWithControllersOnly(Map<String, Collection<VisualGroup>> visualGroupsBySystemsKeys, Map<String, LinkedHashSet<ControllerIdentifier>> controllersBySystemKey) {
        Map<String, Collection<VisualGroup>> result = new LinkedHashMap<>();

        // Iterating the key set keeps the input map's key order in the LinkedHashMap result.
        for (String systemKey : visualGroupsBySystemsKeys.keySet()) {
            Collection<VisualGroup> visuals = visualGroupsBySystemsKeys.get(systemKey);

            //для ключа systemKey нет визуальных групп
            if (visuals == null) {
                // Stored as an empty set rather than skipped, so the key is still present in the
                // result.
                result.put(systemKey, new HashSet<>());
                continue;
            }

            //получить выбранные контроллеры данной системы
            LinkedHashSet<ControllerIdentifier> controllerIdentifiers = controllersBySystemKey.get(systemKey);
            //controllerIdentifiers может быть null
            if (controllerIdentifiers == null) {
                result.put(systemKey, new HashSet<>());
                continue;
            }

            // Groups are narrowed by VisualGroupHelper to those of the selected controllers.
            Collection<VisualGroup> controlGroupsWithControllersOnly = VisualGroupHelper.getGroupsOgControllersOnly(visuals, controllerIdentifiers);

            result.put(systemKey, controlGroupsWithControllersOnly);
        }

        return result;
    }

    //вернет все команды всех каналов всех контроллеров в соответствующих системах
    private static Set<ChannelCommand_v2> getChannelsCommandsForExport(Collection<ControllersSystem_v2> systems) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        for (ControllersSystem_v2 s : systems) {
            // All commands of the system from the database, merged into one HashSet across
            // systems.
            Set<ChannelCommand_v2> commandsOfSystem = ControllersDbManager.getInstance().getCommandsOfSystem(s.getKey());

            result.addAll(commandsOfSystem);
        }

        return result;
    }

    /**
     * Builds a JSON array text with one lite object per system key that resolves to a known
     * system; unknown keys are skipped. For ["a","b"] with only "a" known, the result is an array
     * with one object. A null, empty or fully unresolved list gives an empty string.
     */
    public static String createExportData_Lite(ArrayList<String> systemsKeys) {
        if (systemsKeys == null || systemsKeys.size() == 0)
            return "";

        ArrayList<JSONObject> dataJsons = new ArrayList<>();
        for (String key : systemsKeys) {
            JSONObject dataJson = createExportData_Lite(key);

            if (dataJson != null)
                dataJsons.add(dataJson);

        }

        if (dataJsons.size() == 0)
            return "";

        JSONArray result = new JSONArray();
        for (JSONObject s : dataJsons)
            result.put(s);

        return result.toString();
    }

    private static JSONObject createExportData_Lite(String key) {
        // An unknown key returns null, which the list version skips.
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(key);

        if (system == null)
            return null;

        JSONObject json = new JSONObject();

        try {
            //имя, ключ
            json.put(JSON_SYSTEM_NAME_BASE64, StringHelper.encodeBase64(system.getName()));
            // The system key is written under the "id" field name.
            json.put(JSON_SYSTEM_ID, system.getKey());
            // The system password is written as returned, with no null check unlike the network
            // fields below.
            json.put(JSON_SYSTEM_PASSWORD, system.getPassword());

            // A null home network SSID or password is written as an empty string so both fields
            // are always present.
            json.put(JSON_SYSTEM_HOME_NETWORK_SSID, system.getHomeNetworkSsid() == null ? "" : system.getHomeNetworkSsid());
            json.put(JSON_SYSTEM_HOME_NETWORK_PASSWORD, system.getHomeNetworkPassword() == null ? "" : system.getHomeNetworkPassword());

            //версия протокола 1m
            json.put("protocol_version", 4);
            //версия нашего приложения
            json.put("app_vendor", Control.getInstance().getOwnAppVendor().getId());
        } catch (Exception e) {
            // Any failure while filling the object drops the whole system from the lite export.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createExportData_Lite() Exception = " + e);
            return null;
        }


        return json;
    }

}
