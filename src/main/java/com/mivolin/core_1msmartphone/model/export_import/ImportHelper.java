/*
 * Imports exported system data into the app's stores along three paths. In the file path,
 * onStartReceiveImportData resets state and clears the import folder, and saveTmpFile stores
 * numbered chunks. importFromTmpFiles then replays the chunks in index order, dispatching each by
 * its "type" and collecting voice tags in instance maps that are written to the voice database in
 * one call at the end. The static saveImportedData path parses one JSON document into ImportData,
 * deletes the existing data of those systems and inserts the new data. importData_ModeLite creates
 * bare systems from credentials and Wi-Fi settings.
 */
package com.mivolin.core_1msmartphone.model.export_import;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.model.app_vendor.AppVendor;
import com.mivolin.core_1msmartphone.model.backup.BackupParseException;
import com.mivolin.core_1msmartphone.model.backup.BackupParser;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelDataByControllerMac;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioconstantstate.ScenarioConstantStateManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressesManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.adddata.ControllerAddData;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.json.JsonChannelsCommandsHelper;
import com.mivolin.core_1msmartphone.model.json.JsonChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.json.JsonChannelsHelper;
import com.mivolin.core_1msmartphone.model.json.JsonCommandsHelper;
import com.mivolin.core_1msmartphone.model.json.JsonControlGroupHelper;
import com.mivolin.core_1msmartphone.model.json.JsonControllersHelper;
import com.mivolin.core_1msmartphone.model.json.JsonHelper;
import com.mivolin.core_1msmartphone.model.json.JsonNotificationsAddressesHelper;
import com.mivolin.core_1msmartphone.model.json.JsonNotificationsHelper;
import com.mivolin.core_1msmartphone.model.json.JsonNotificationsMessagesHelper;
import com.mivolin.core_1msmartphone.model.json.JsonParamsHelper;
import com.mivolin.core_1msmartphone.model.json.JsonSchedulerDaysHelper;
import com.mivolin.core_1msmartphone.model.json.JsonSchedulerTimeZoneHelper;
import com.mivolin.core_1msmartphone.model.json.JsonSystemsHelper;
import com.mivolin.core_1msmartphone.model.json.JsonTariffsHelper;
import com.mivolin.core_1msmartphone.model.json.JsonVisualGroupsHelper;
import com.mivolin.core_1msmartphone.model.migration.Migrater;
import com.mivolin.core_1msmartphone.model.migration.MigrationException_ToControllerIdentifier;
import com.mivolin.core_1msmartphone.model.migration.idindb_to_uid.MigraterIdInDbToUid;
import com.mivolin.core_1msmartphone.model.migration.idindb_to_uid.MigrationException_ToControllerUid;
import com.mivolin.core_1msmartphone.model.migration.import_migration.ImportMigrateUtils;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDayManager;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZoneManager;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.model.tariff.TariffManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.FileHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance holds the state of one file-based import: the system keys, notifications,
 * controllers and voice tags gathered from earlier temporary files that later files depend on. The
 * static methods serve the single-document and lite paths and read none of these fields.
 */
public class ImportHelper {

	private static final String TAG = "1m_c"+ "ImportHelper";
	private static final String TAG_LOG = "c"+"ImportHelper ";

	/**
	 * Passed as the second argument of IImportListener.onImportError to say which migration
	 * failed. The first argument is the code carried by the migration exception.
	 */
	public static final int ERROR_TYPE_MIGRATION_TO_CONTROLLER_UID = 0;
	public static final int ERROR_TYPE_MIGRATION_TO_CONTROLLER_IDENTIFIER = 1;

	/**
	 * Temporary chunks live in this internal-storage folder and are named FILE_NAME + index + "."
	 * + FILE_EXTENSION, so the first three chunks are tmp0.json, tmp1.json and tmp2.json.
	 */
	private static final String FOLDER_INTERNAL_STORAGE = "import";
	private static final String FILE_NAME = "tmp";
	private static final String FILE_EXTENSION = "json";
	private static ImportHelper mInstance = null;
	/**
	 * Index of the last chunk written. It starts at -1 so that the first saveTmpFile call, which
	 * increments before naming, produces index 0.
	 */
	private int mFileIndex;

	/**
	 * Keys of the systems from the most recent "systems" file. Controller, control-group and
	 * channels-group entries whose system key is not in this set are skipped, and configs are
	 * parsed for exactly these systems. It is empty until a systems file has been handled.
	 */
	private HashSet<String> mSystemsKeys;
	/**
	 * The notifications, addresses and messages from the systems file are kept so that a later
	 * "configs" file can pass the notification keys to the config parser.
	 */
	private LinkedHashSet<ScenarioNotification> mNotifications;
	private LinkedHashSet<ScenarioNotificationAddress> mNotificationsAddresses;
	private LinkedHashSet<ScenarioNotificationMessage> mNotificationsMessages;
	/**
	 * Copied from the argument of importFromTmpFiles and handed to the controller JSON parser for
	 * every controller file.
	 */
	private boolean mNeedMigrateToUiChannelsNumbers;
	/**
	 * Controllers accepted so far in this run. Together with mChannelsOfChannelsGroups, they are
	 * used to attach channels when a "channels_groups" file arrives.
	 */
	private LinkedHashSet<Controller> mControllers;
	private LinkedHashSet<ChannelDataByControllerMac> mChannelsOfChannelsGroups;


	/**
	 * Voice-tag accumulators for the file path. Keys are system keys, controller keys built by
	 * createKeyForControllerWithoutModeAndMac, control-group keys and channels-group keys. Inner
	 * levels are keyed by channel or parameter number and by the command type's string form.
	 * saveVoiceTagsInDb writes them all at once after the last file.
	 */
	private Map<String, LinkedHashSet<String>> systemsVoiceTags;
	private Map<String, LinkedHashSet<String>> controllersVoiceTagsByControllersKeys;
	private Map<String, LinkedHashSet<String>> controlGroupsVoiceTags;
	private Map<String, Map<Integer, LinkedHashSet<String>>> controllersChannelsVoiceTagsByControllersKeys;
	private Map<String, Map<Integer, LinkedHashSet<String>>> controllersParamsVoiceTagsByControllersKeys;
	private Map<String, Map<String, LinkedHashSet<String>>> controllersCommandsVoiceTagsByControllersKeys;
	/**
	 * The three levels are controller key, then channel number, then command type string, then the
	 * tag set. The params variant below has the same shape keyed by parameter number.
	 */
	private Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersChannelsCommandsVoiceTagsByControllersKeys;
	private Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersParamsCommandsVoiceTagsByControllersKeys;
	private Map<Integer, Map<String, LinkedHashSet<String>>> commonCommandsVoiceTags;
	private Map<String, LinkedHashSet<String>> channelsGroupsVoiceTagsByGroupKeys;


	private ImportHelper() {
		initObjects();
	}

	/**
	 * The method is synchronized so that two threads calling it before any instance exists still
	 * share one instance.
	 */
	public synchronized static ImportHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ImportHelper();
		}
		return mInstance;
	}

	/**
	 * Resets every piece of per-import state, including the voice-tag maps. It runs in the
	 * constructor and at the start and end of receiving. importFromTmpFiles does not call it, so
	 * data left from an earlier run stays unless one of the receive hooks ran first.
	 */
	private void initObjects() {
		mFileIndex = -1;
		mSystemsKeys = new HashSet<>();
		mNotifications = new LinkedHashSet<>();
		mNotificationsAddresses = new LinkedHashSet<>();
		mNotificationsMessages = new LinkedHashSet<>();
		mNeedMigrateToUiChannelsNumbers = false;
		mControllers = new LinkedHashSet<>();
		mChannelsOfChannelsGroups = new LinkedHashSet<>();

		initVoiceTagsCollections();

	}

	/**
	 * LinkedHashMap keeps keys in the order the files supplied them when the maps are handed to
	 * the voice database.
	 */
	private void initVoiceTagsCollections() {
		systemsVoiceTags = new LinkedHashMap<>();//Map<String, LinkedHashSet<String>>
		controllersVoiceTagsByControllersKeys = new LinkedHashMap<>();//Map<String, LinkedHashSet<String>>
		controlGroupsVoiceTags = new LinkedHashMap<>();//Map<String, LinkedHashSet<String>>
		controllersChannelsVoiceTagsByControllersKeys = new LinkedHashMap<>();//Map<String, Map<Integer, LinkedHashSet<String>>>
		controllersParamsVoiceTagsByControllersKeys = new LinkedHashMap<>();//Map<String, Map<Integer, LinkedHashSet<String>>>
		controllersCommandsVoiceTagsByControllersKeys = new LinkedHashMap<>();//Map<String, Map<String, LinkedHashSet<String>>>
		controllersChannelsCommandsVoiceTagsByControllersKeys = new LinkedHashMap<>();//Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>>
		controllersParamsCommandsVoiceTagsByControllersKeys = new LinkedHashMap<>();//Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>>
		commonCommandsVoiceTags = new LinkedHashMap<>();//Map<Integer, Map<String, LinkedHashSet<String>>>
		channelsGroupsVoiceTagsByGroupKeys = new LinkedHashMap<>();//Map<String, LinkedHashSet<String>>
	}

	/**
	 * Begins a new transfer. It clears in-memory state and deletes leftover chunks, so files from
	 * an earlier transfer are not replayed together with the new ones.
	 */
	public void onStartReceiveImportData() {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartReceiveImportData() ");
		initObjects();
		removeTmpImportFiles();
	}

	/**
	 * Empties the import folder through FileHelper. This runs at the start of a transfer and again
	 * after importFromTmpFiles has read the chunks.
	 */
	private static void removeTmpImportFiles() {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeTmpImportFiles() ");
		FileHelper.clearFolder_InternalStorage(AppCore.getContext(), FOLDER_INTERNAL_STORAGE);
	}

	/**
	 * Synchronized so that the increment and the write stay paired when chunks arrive
	 * concurrently. Two calls therefore get distinct names, tmp0.json and tmp1.json, instead of
	 * both writing the same index.
	 */
	public synchronized void saveTmpFile(byte[] data) {
		mFileIndex++;
		String nextFileName = createNameForNextTmpFile();
		FileHelper.writeFileInternalStorage(AppCore.getContext(), FOLDER_INTERNAL_STORAGE, nextFileName, data);
	}

	/**
	 * Builds the chunk name from the current index. For example, mFileIndex 3 gives "tmp" + 3 +
	 * "." + "json" = "tmp3.json".
	 */
	private String createNameForNextTmpFile() {
		StringBuilder sb = new StringBuilder();
		sb.append(FILE_NAME);
		sb.append(mFileIndex);
		sb.append(".");
		sb.append(FILE_EXTENSION);
		return sb.toString();
	}

	/**
	 * Clears in-memory state only. The chunk files stay on disk until importFromTmpFiles or the
	 * next onStartReceiveImportData removes them.
	 */
	public void onFinishReceiveImportData() {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFinishReceiveImportData() ");
		initObjects();
	}

	/**
	 *
	 * @return Set keys of imported systems
	 */
	public synchronized Set<String> importFromTmpFiles(boolean needMigrateToUiChannelsNumbers, final IImportListener listener) {
		// Replays every chunk in index order, saves the collected voice tags, deletes the chunks,
		// then starts the uid migration and voice reinitialisation on a background thread and
		// returns without waiting. The returned keys are those of the systems voice-tag map filled
		// from the "systems" file. If no systems file was processed after a reset, the set is
		// empty.
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importFromTmpFiles() start, needMigrateToUiChannelsNumbers = " + needMigrateToUiChannelsNumbers);
		mNeedMigrateToUiChannelsNumbers =  needMigrateToUiChannelsNumbers;
		// Unique-voice-tag updating stays off while entities are written. The background thread
		// turns it back on only after the voice database has been reinitialised.
		VoiceData.setNeedUpdateUniqueVoiceTags(false);

		String[] fileNamesPath = FileHelper.getFilesPathOfFolder_InternalStorage(AppCore.getContext(), FOLDER_INTERNAL_STORAGE);
		// Order matters because handlers read state left by earlier files. Controllers are
		// filtered by mSystemsKeys from the systems file, and channels groups are built from the
		// controllers and channel data gathered before them.
		LinkedHashSet<String> sortedNamesOfFiles = sortFiles(fileNamesPath);
		for (String curFilePath : sortedNamesOfFiles) {
			importDataFromTmpFile(curFilePath);
		}

		// All voice tags from all files go to the database in this single call, after every file
		// has been handled.
		saveVoiceTagsInDb(systemsVoiceTags, controllersVoiceTagsByControllersKeys, controlGroupsVoiceTags,
				controllersChannelsVoiceTagsByControllersKeys, controllersParamsVoiceTagsByControllersKeys,
				controllersCommandsVoiceTagsByControllersKeys, controllersChannelsCommandsVoiceTagsByControllersKeys,
				controllersParamsCommandsVoiceTagsByControllersKeys,
				commonCommandsVoiceTags, channelsGroupsVoiceTagsByGroupKeys);

		// The chunks are deleted whether or not individual files failed, so a failed file is not
		// replayed by a later call.
		removeTmpImportFiles();

		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importFromTmpFiles() start Voice");
		// The migration and the voice reinitialisation run on a DaemonThread. The caller therefore
		// gets the keys before they finish, and listener errors from the migration arrive on that
		// thread.
		new DaemonThread(new Runnable() {
			@Override
			public void run() {
				migrateToControllersUidIfNecessary(listener);
				VoiceDBManager.getInstance().init();
				VoiceData.setNeedUpdateUniqueVoiceTags(true);
				VoiceData.init();
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importFromTmpFiles() finish Voice");
			}
		}).start();

		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importFromTmpFiles() finish");
		// This is a live key view of the current map. A later initObjects assigns a new map to the
		// field, so the view returned here keeps the old keys.
		return systemsVoiceTags.keySet();
	}

	/**
	 * Orders chunk names numerically by the digits between the first "tmp" and the next dot,
	 * taking the smallest remaining name on each pass. Names without "tmp", or whose index does
	 * not parse, follow in listing order, and nulls are dropped. For example, [tmp10.json, x.json,
	 * tmp2.json] becomes [tmp2.json, tmp10.json, x.json]; a plain string sort would put tmp10
	 * first.
	 */
	private static LinkedHashSet<String> sortFiles(String[] fileNames) {
		LinkedHashSet<String> sortedFiles = new LinkedHashSet<>();
		LinkedHashSet<String> otherFiles = new LinkedHashSet<>();//file names of tmp-files, which we cannot to get cur file index
		Map<String, Integer> mapFilesIndsByDirNames = new HashMap<>();//notice: we will use it for find min index in list of file names
		for (String curFileName : fileNames) {
			if (curFileName != null) {
				if (curFileName.contains(FILE_NAME)) {
					try {
						// For "tmp12.json", the text after "tmp" is "12.json" and the cut at the
						// dot gives "12". If there is no dot, indexOf returns -1 and substring
						// throws, so the name goes to otherFiles.
						String stringIndex = curFileName.substring(curFileName.indexOf(FILE_NAME) + FILE_NAME.length());
						stringIndex = stringIndex.substring(0, stringIndex.indexOf("."));
						int curFileIndex = Integer.parseInt(stringIndex);
						mapFilesIndsByDirNames.put(curFileName, curFileIndex);
					} catch (Exception e) {
						MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sortFiles() Exception = " + e + ", curFileName = " + curFileName);
						otherFiles.add(curFileName);
					}
				} else {
					otherFiles.add(curFileName);
				}
			}
		}
		String curFileName;
		// Each pass removes one key, so the loop runs once per parsed name, and names cannot
		// repeat because they are map keys.
		while (mapFilesIndsByDirNames.size() > 0) {
			curFileName = getFileNameWithMinNumber(mapFilesIndsByDirNames);
			mapFilesIndsByDirNames.remove(curFileName);
			sortedFiles.add(curFileName);
		}
		sortedFiles.addAll(otherFiles);
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sortFiles() unsorted = " + Arrays.toString(fileNames) + ", res = " + Arrays.toString(sortedFiles.toArray()));
		return sortedFiles;
	}

	/**
	 * Linear scan for the smallest index, skipping null values. When nothing is strictly below
	 * Integer.MAX_VALUE, for example a single file tmp2147483647.json, the name stays empty and
	 * the fallback returns an arbitrary key. The caller's map then still shrinks on every pass.
	 */
	private static String getFileNameWithMinNumber(Map<String, Integer> mapFilesIndsByDirNames) {
		String fileNameWithMinInd = "";
		int minInd = Integer.MAX_VALUE;
		Integer curDirNameInd;
		for (String curDirName : mapFilesIndsByDirNames.keySet()) {
			curDirNameInd = mapFilesIndsByDirNames.get(curDirName);
			if (curDirNameInd != null && curDirNameInd < minInd) {
				fileNameWithMinInd = curDirName;
				minInd = curDirNameInd;
			}
		}
		if (fileNameWithMinInd.equals("") && mapFilesIndsByDirNames.size() > 0) {//error - we exactly have value for return, but fileNameWithMinInd is empty string
			fileNameWithMinInd = mapFilesIndsByDirNames.keySet().iterator().next();//we will return some (any) file name of created map mapFilesIndsByDirNames
		}
		return fileNameWithMinInd;
	}

	/**
	 * Reads one chunk, turns its bytes into text through Converter and parses it as a single JSON
	 * object. A chunk that is not a valid object is logged and skipped, and the caller goes on
	 * with the next file.
	 */
	private void importDataFromTmpFile(String curFileName) {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromTmpFile() file = " + curFileName);
		byte[] curFileData = FileHelper.getByteArrFromFile_InternalStorage(AppCore.getContext(), FOLDER_INTERNAL_STORAGE, curFileName);
		String dataStr = Converter.byteArrayToStringCp1251(curFileData);
		try {
			JSONObject dataJson = new JSONObject(dataStr);
			importDataFromSeparateJson(dataJson);
		} catch (JSONException e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromTmpFile() Exception = " + e + ", dataStr = " + dataStr);
		}
	}

	/**
	 * Routes a chunk by the type JsonHelper reads from it. A null type or an unknown type is
	 * ignored. Any exception thrown by a handler is caught here, so one bad chunk cannot stop the
	 * loop in importFromTmpFiles.
	 */
	private void importDataFromSeparateJson(JSONObject json) {
		try {
			String type = JsonHelper.getType(json);
			if (type == null) {
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson() RETURN, type == NULL, json = " + json.toString());
				return;
			}
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson() type = " + type);
			switch (type) {
				case "systems":
					importDataFromSeparateJson_Systems(json);
					break;
				case "controller":
					importDataFromSeparateJson_Controller(json);
					break;
				case "control_groups":
					importDataFromSeparateJson_ControlGroups(json);
					break;
				case "channels_groups":
					importDataFromSeparateJson_ChannelsGroups(json);
					break;
				case "common_commands_voice_tags":
					importDataFromSeparateJson_VoiceTags(json);
					break;
				case "configs":
					importDataFromSeparateJson_Configs(json);
					break;
				case "device_icon":
					importDataFromSeparateJson_ControllerIcon(json);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson() Exception = " + e + ", json = " + json);
			// onFailImport_SeparateJson only writes a log line, so a failed chunk leaves whatever
			// the handler had already saved.
			onFailImport_SeparateJson();
		}
	}

	/**
	 * Handles the "systems" chunk. It saves the systems and visual groups, replaces the tariffs
	 * and scheduler records of these systems, inserts notification data and resets the systems
	 * voice tags. Everything after the first step depends on mSystemsKeys being set here.
	 */
	private void importDataFromSeparateJson_Systems(JSONObject json) {
		JSONArray systemsJson;
		try {
			// If the "systems" array is missing, nothing is changed and mSystemsKeys keeps its
			// previous value.
			systemsJson = json.getJSONArray("systems");
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson_Systems() Exception = " + e + ", json = " + json);
			onFailImport_SeparateJson();
			return;
		}

		//system
		LinkedHashSet<ControllersSystem_v2> systems = JsonSystemsHelper.getSystemsFromJsonArray(systemsJson);
		// Assigned rather than merged, so if several systems chunks arrive, the last one decides
		// which controllers and groups are accepted afterwards.
		mSystemsKeys = ControllersSystemsHelper.getKeysOfSystems(systems);
		for (ControllersSystem_v2 curSystem : systems) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson_Systems() " + "curSystem = " + curSystem.getName() + ", call addOrUpdateSystem()");
			ControllersSystemsManager.getInstance().addOrUpdateSystem(curSystem);
		}

		//visual groups
		LinkedHashSet<VisualGroup> visualGroups = JsonVisualGroupsHelper.getVisualGroupsFromSystemsJsonArray(systemsJson);
		VisualGroupManager.getInstance().updateOrAddVisualGroups(visualGroups);

		LinkedHashSet<Tariff> tariffs = JsonTariffsHelper.getTariffsFromSystemsJsonArray(systemsJson);
		// Tariffs and the two scheduler collections are replaced per system key, while systems and
		// visual groups are only added or updated.
		TariffManager.getInstance().replaceTariffsOfSystems(mSystemsKeys, tariffs);

		LinkedHashSet<SchedulerDay> schedulerDays = JsonSchedulerDaysHelper.getSchedulerDaysFromSystemsJsonArray(systemsJson);
		SchedulerDayManager.getInstance().replaceSchedulerDaysOfSystems(mSystemsKeys, schedulerDays);

		LinkedHashSet<SchedulerTimeZone> schedulerTimeZones = JsonSchedulerTimeZoneHelper.getSchedulerTimeZonesFromSystemsJsonArray(systemsJson);
		SchedulerTimeZoneManager.getInstance().replaceSchedulerTimeZonesOfSystems(mSystemsKeys, schedulerTimeZones);

		//notifications
		mNotifications = JsonNotificationsHelper.getNotificationsFromSystemsJsonArray(systemsJson);
		mNotificationsAddresses = JsonNotificationsAddressesHelper.getNotificationsAddressesFromSystemsJsonArray(systemsJson);
		mNotificationsMessages = JsonNotificationsMessagesHelper.getNotificationsMessagesFromSystemsJsonArray(systemsJson);
		insertNotificationsData(mNotifications, mNotificationsAddresses, mNotificationsMessages);

		//voice tags
		systemsVoiceTags = JsonSystemsHelper.getSystemsVoiceTagsFromJsonArray(systemsJson);//Map<String, LinkedHashSet<String>>
	}

	/**
	 * Handles one "controller" chunk. It saves the controller and its commands, then merges the
	 * controller, channel, parameter and command voice tags into the accumulators under the
	 * controller key. It also records the controller and its channels-group data for a later
	 * "channels_groups" chunk.
	 */
	private void importDataFromSeparateJson_Controller(JSONObject json) {
		Controller curController = JsonControllersHelper.getControllerFromJson(json, mNeedMigrateToUiChannelsNumbers);
		if (curController == null) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson_Controller() RETURN, controller == NULL, json = " + json.toString());
			return;
		}
		// A controller is accepted only if its system arrived in an earlier systems chunk. Without
		// one, every controller is skipped with a log line.
		if (!mSystemsKeys.contains(curController.getSystemKey())) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson_Controller() RETURN, " + "a system of this controller is not imported, controller mac = " + curController.getMAC() + ", alias = " + curController.getAlias() + ", identifier = " + curController.getIdentifier() + ", systemKey = " + curController.getSystemKey() + ", mSystemsKeys = " + Arrays.toString(mSystemsKeys.toArray()));
			return;
		}

		ControllersManager.getInstance().addOrUpdateController(curController);

		//cur commands
		LinkedHashMap<ChannelCommand_v2, LinkedHashSet<String>> commandsSItsVoiceTags = JsonCommandsHelper.getCommandsAndVoiceTags(json);
		// Commands are saved even when they carry no tags. The tags are then sorted into
		// controller, channel or parameter command maps.
		ChannelCommandsManager.getInstance().saveCommands(commandsSItsVoiceTags.keySet());
		addVoiceTagsCommandsControllerEntities(curController.getIdentifier(), commandsSItsVoiceTags);

		//curControllerVoiceTags
		LinkedHashSet<String> curControllerVoiceTags = JsonControllersHelper.getControllersVoiceTagsFromJson(json);//LinkedHashSet<String>
		// The same key form is used for every controller-scoped accumulator, so tags from separate
		// chunks of one controller land together.
		String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(curController.getIdentifier());
		LinkedHashSet<String> controllerVoiceTags = controllersVoiceTagsByControllersKeys.get(controllerKey);
		if (controllerVoiceTags == null) {
			controllerVoiceTags = new LinkedHashSet<>();
		}
		// A union of sets. Existing {"a"} plus incoming {"b","a"} gives {"a","b"}, so repeated
		// chunks for the same controller add tags rather than overwrite them.
		controllerVoiceTags.addAll(curControllerVoiceTags);
		controllersVoiceTagsByControllersKeys.put(controllerKey, controllerVoiceTags);

		//curControllerChannelsVoiceTags
		Map<Integer, LinkedHashSet<String>> curControllerChannelsVoiceTags = JsonChannelsHelper.getControllerChannelsVoiceTagsFromJson(json);//Map<Integer, LinkedHashSet<String>>
		Map<Integer, LinkedHashSet<String>> controllerChannelsVoiceTags = controllersChannelsVoiceTagsByControllersKeys.get(controllerKey);
		if (controllerChannelsVoiceTags == null) {
			controllerChannelsVoiceTags = new LinkedHashMap<>();
		}
		// putAll replaces per channel number instead of merging sets. Channel 1 with {"lamp"}
		// followed by channel 1 with {"light"} ends as {"light"}; the parameter map below behaves
		// the same.
		controllerChannelsVoiceTags.putAll(curControllerChannelsVoiceTags);
		controllersChannelsVoiceTagsByControllersKeys.put(controllerKey, controllerChannelsVoiceTags);

		//curControllerParamsVoiceTags
		Map<Integer, LinkedHashSet<String>> curControllerParamsVoiceTags = JsonParamsHelper.getControllerParamsVoiceTagsFromJson(json);//Map<Integer, LinkedHashSet<String>>
		Map<Integer, LinkedHashSet<String>> controllerParamsVoiceTags = controllersParamsVoiceTagsByControllersKeys.get(controllerKey);
		if (controllerParamsVoiceTags == null) {
			controllerParamsVoiceTags = new LinkedHashMap<>();
		}
		controllerParamsVoiceTags.putAll(curControllerParamsVoiceTags);
		controllersParamsVoiceTagsByControllersKeys.put(controllerKey, controllerParamsVoiceTags);

		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson_Controller() controller = " + curController.getAlias() + ", identifier = " + curController.getIdentifier() + ", mac = " + curController.getMAC());
		mControllers.add(curController);
		// Collected here because channels groups are assembled only when their own chunk arrives,
		// from the channel data gathered up to that point.
		mChannelsOfChannelsGroups.addAll(JsonControllersHelper.getChannelsGroupDataOfController(json));
	}

	/**
	 * Commands with a null or empty tag set are skipped, so no empty entries are created in the
	 * command maps.
	 */
	private void addVoiceTagsCommandsControllerEntities(ControllerIdentifier identifier, LinkedHashMap<ChannelCommand_v2, LinkedHashSet<String>> commandsSItsVoiceTags) {
		for (ChannelCommand_v2 curCommand : commandsSItsVoiceTags.keySet()) {
			LinkedHashSet<String> voiceTags = commandsSItsVoiceTags.get(curCommand);
			if (voiceTags != null && voiceTags.size() > 0) {
				addVoiceTagsCommandControllerEntity(identifier, curCommand, voiceTags);
			}
		}
	}

	/**
	 * Classifies a command by its key as controller-level, channel or parameter. Channel and
	 * parameter numbers are parsed from the key, and CHANNEL_NUMBER_UNDEFINED serves as the
	 * not-found marker for both. Keys matching none of the three, or carrying no usable number,
	 * are dropped.
	 */
	private void addVoiceTagsCommandControllerEntity(ControllerIdentifier identifier, ChannelCommand_v2 command, LinkedHashSet<String> voiceTags) {
		String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(identifier);
		// The command type's string form is the innermost map key, so two commands of the same
		// type on one target share one tag set.
		String stringCommandType = command.getType().toString();
		if (ChannelCommandsHelper.isControllerCommand(command.getKey())) {
			addVoiceTagsCommandController(controllerKey, stringCommandType, voiceTags);
		} else if (ChannelCommandsHelper.isControllerChannelCommand(command.getKey())) {
			int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(command.getKey());
			if (channelNumber != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
				addVoiceTagsCommandControllerChannel(controllerKey, channelNumber, stringCommandType, voiceTags);
			}
		} else if (ChannelCommandsHelper.isControllerParamCommand(command.getKey())) {
			int paramNumber = UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(command.getKey());
			if (paramNumber != ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
				addVoiceTagsCommandControllerParam(controllerKey, paramNumber, stringCommandType, voiceTags);
			}
		}
	}

	/**
	 * Get-or-create at each level, then merge and put back. The put calls are needed because newly
	 * created inner maps are not yet stored in the outer map.
	 */
	private void addVoiceTagsCommandController(String controllerKey, String stringCommandType, LinkedHashSet<String> voiceTags) {
		//Map<String, Map<String, LinkedHashSet<String>>>
		Map<String, LinkedHashSet<String>> tagsByStringCmdType = controllersCommandsVoiceTagsByControllersKeys.get(controllerKey);
		if (tagsByStringCmdType == null) {
			tagsByStringCmdType = new LinkedHashMap<>();
		}
		LinkedHashSet<String> tags = tagsByStringCmdType.get(stringCommandType);
		if (tags == null) {
			tags = new LinkedHashSet<>();
		}
		tags.addAll(voiceTags);
		tagsByStringCmdType.put(stringCommandType, tags);
		controllersCommandsVoiceTagsByControllersKeys.put(controllerKey, tagsByStringCmdType);
	}

	/**
	 * Three levels: controller key, channel number, command type string. Tags are unioned at the
	 * leaf, so repeated chunks add to an existing set.
	 */
	private void addVoiceTagsCommandControllerChannel(String controllerKey, int channelNumber, String stringCommandType, LinkedHashSet<String> voiceTags) {
		//Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>>
		Map<Integer, Map<String, LinkedHashSet<String>>> tagsOfChannelsByControllerKeys = controllersChannelsCommandsVoiceTagsByControllersKeys.get(controllerKey);
		if (tagsOfChannelsByControllerKeys == null) {
			tagsOfChannelsByControllerKeys = new LinkedHashMap<>();
		}
		Map<String, LinkedHashSet<String>> tagsByStringCmdType = tagsOfChannelsByControllerKeys.get(channelNumber);
		if (tagsByStringCmdType == null) {
			tagsByStringCmdType = new LinkedHashMap<>();
		}
		LinkedHashSet<String> tags = tagsByStringCmdType.get(stringCommandType);
		if (tags == null) {
			tags = new LinkedHashSet<>();
		}
		tags.addAll(voiceTags);
		tagsByStringCmdType.put(stringCommandType, tags);
		tagsOfChannelsByControllerKeys.put(channelNumber, tagsByStringCmdType);
		controllersChannelsCommandsVoiceTagsByControllersKeys.put(controllerKey, tagsOfChannelsByControllerKeys);
	}

	/**
	 * Same get-or-create-and-merge as the channel variant, keyed by parameter number instead of
	 * channel number.
	 */
	private void addVoiceTagsCommandControllerParam(String controllerKey, int paramNumber, String stringCommandType, LinkedHashSet<String> voiceTags) {
		//Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>>
		Map<Integer, Map<String, LinkedHashSet<String>>> tagsOfParamsByControllerKeys = controllersParamsCommandsVoiceTagsByControllersKeys.get(controllerKey);
		if (tagsOfParamsByControllerKeys == null) {
			tagsOfParamsByControllerKeys = new LinkedHashMap<>();
		}
		Map<String, LinkedHashSet<String>> tagsByStringCmdType = tagsOfParamsByControllerKeys.get(paramNumber);
		if (tagsByStringCmdType == null) {
			tagsByStringCmdType = new LinkedHashMap<>();
		}
		LinkedHashSet<String> tags = tagsByStringCmdType.get(stringCommandType);
		if (tags == null) {
			tags = new LinkedHashSet<>();
		}
		tags.addAll(voiceTags);
		tagsByStringCmdType.put(stringCommandType, tags);
		tagsOfParamsByControllerKeys.put(paramNumber, tagsByStringCmdType);
		controllersParamsCommandsVoiceTagsByControllersKeys.put(controllerKey, tagsOfParamsByControllerKeys);
	}

	/**
	 * Handles "control_groups". A missing array returns after logging without calling
	 * onFailImport_SeparateJson. Groups whose system is not in mSystemsKeys are skipped, and each
	 * accepted group is saved together with its tags.
	 */
	private void importDataFromSeparateJson_ControlGroups(JSONObject json) {
		JSONArray systemsJson;
		try {
			systemsJson = json.getJSONArray("control_groups");
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson_ControlGroups() Exception = " + e + ", json = " + json);
			return;
		}

		LinkedHashSet<ControlGroup_v2> controlGroups = JsonControlGroupHelper.getGroupsFromJsonArray(systemsJson);
		LinkedHashMap<String, LinkedHashSet<String>> curGroupVoiceTags = JsonControlGroupHelper.getControlGroupsVoiceTagsFromJsonArray(systemsJson);
		LinkedHashSet<String> curControlGroupVoiceTags;
		for (ControlGroup_v2 curControlGroup : controlGroups) {
			if (!mSystemsKeys.contains(curControlGroup.getSystemKey())) {
				continue;
			}
			curControlGroupVoiceTags = curGroupVoiceTags.get(curControlGroup.getKey());
			if (curControlGroupVoiceTags == null) {
				curControlGroupVoiceTags = new LinkedHashSet<>();
			}
			// Every accepted group gets an entry, using an empty set when it has no tags. put
			// replaces, so a group seen in two chunks keeps the later tags.
			controlGroupsVoiceTags.put(curControlGroup.getKey(), curControlGroupVoiceTags);
			ControlGroupManager.getInstance().updateOrAddControlGroup(curControlGroup);
		}
	}

	/**
	 * Handles "channels_groups" by filtering groups to the imported systems and recording their
	 * tags. It then attaches channels using the controllers and channel data collected from
	 * earlier controller chunks, and adds the finished groups.
	 */
	private void importDataFromSeparateJson_ChannelsGroups(JSONObject json) {
		JSONArray systemsJson;
		try {
			systemsJson = json.getJSONArray("channels_groups");
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson_ChannelsGroups() Exception = " + e + ", json = " + json);
			return;
		}

		LinkedHashSet<ChannelsGroup> groupsWithoutChannels = JsonChannelsGroupHelper.getGroupsWithoutChannelsFromJsonArray(systemsJson);
		LinkedHashMap<String, LinkedHashSet<String>> curGroupVoiceTags = JsonChannelsGroupHelper.getVoiceTagsByGroupsKeysFromJsonArray(systemsJson);
		LinkedHashSet<String> curGroupVoiceTagsOfOneGroup;
		LinkedHashSet<ChannelsGroup> groupsWithoutChannelsOfTargetSystems = new LinkedHashSet<>();
		for (ChannelsGroup curChannelsGroup : groupsWithoutChannels) {
			if (!mSystemsKeys.contains(curChannelsGroup.systemKey)) {
				continue;
			}
			curGroupVoiceTagsOfOneGroup = curGroupVoiceTags.get(curChannelsGroup.key);
			if (curGroupVoiceTagsOfOneGroup == null) {
				curGroupVoiceTagsOfOneGroup = new LinkedHashSet<>();
			}
			channelsGroupsVoiceTagsByGroupKeys.put(curChannelsGroup.key, curGroupVoiceTagsOfOneGroup);
			groupsWithoutChannelsOfTargetSystems.add(curChannelsGroup);
		}
		// Only controllers and channel data gathered before this chunk are available, so a
		// controller that arrives in a later chunk is not attached to these groups.
		LinkedHashSet<ChannelsGroup> groupsWithChannels = ChannelsGroupHelper.createGroupsWithChannels(
				groupsWithoutChannelsOfTargetSystems, mChannelsOfChannelsGroups, mControllers);
		ChannelsGroupsManager.getInstance().addChannelsGroups(groupsWithChannels);
	}

	private void importDataFromSeparateJson_VoiceTags(JSONObject json) {
		// Assignment, not merge: the last "common_commands_voice_tags" chunk decides the common
		// command tags.
		commonCommandsVoiceTags = JsonChannelsCommandsHelper.getVoiceTagsOfAllCommonCommandsFromJson(json);
	}

	/**
	 * Handles "configs" by parsing them for the systems in mSystemsKeys. Copies of the key set are
	 * passed, and the notification keys come from the systems chunk. A BackupParseException is
	 * handed to Control and nothing is saved. Other exceptions reach the catch in
	 * importDataFromSeparateJson.
	 */
	private void importDataFromSeparateJson_Configs(JSONObject json) {
		LinkedHashMap<String, ConfigUnpackedData> unpackedConfigsBySystemsKeys = null;
		try {
			unpackedConfigsBySystemsKeys = createConfigsData(
					json,
					new LinkedHashSet<>(mSystemsKeys),
					new LinkedHashSet<>(mSystemsKeys),
					ScenarioNotificationHelper.getKeysOfNotifications(mNotifications)
			);
		} catch (BackupParseException e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson_Configs() BackupParseException = " + e);
			handleBackupParseException();
			return;
		}
		// An empty parse result saves nothing.
		if (unpackedConfigsBySystemsKeys.size() > 0) {
			importConfigs(unpackedConfigsBySystemsKeys);
		}
	}

	/**
	 * Handles "device_icon" by reading "file_name" and hex "data" and writing the bytes under that
	 * name in the imageDir folder. Any missing key or decode failure is caught and logged. An
	 * empty name, a name that is not a plain file name or empty data skips the write.
	 */
	private void importDataFromSeparateJson_ControllerIcon(JSONObject json) {
		try {
			String filename = json.getString("file_name");
			if (filename == null || filename.equals("")) {
				return;
			}
			if (!isPlainFileName(filename)) {
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson_ControllerIcon() RETURN, invalid fileName = " + filename);
				return;
			}
			String iconDataStr = json.getString("data");
			byte[] iconData = Converter.getByteArrayFromHexString(iconDataStr);
			if (iconData.length == 0) {
				return;
			}
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson_ControllerIcon() fileName = " + filename + ", data.length = " + iconData.length);
			FileHelper.writeFileInternalStorage_WithoutFiles(AppCore.getContext(), "imageDir", filename, iconData);
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataFromSeparateJson_ControllerIcon() Exception = " + e);
		}
	}

	/**
	 * Accepts a name only if it is not "." or "..", contains no "/" or "\" and equals its own
	 * File.getName(). For example, "icon.png" passes while "a/icon.png" fails, so the icon is
	 * written directly inside imageDir and never into another directory.
	 */
	private static boolean isPlainFileName(String fileName) {
		return !fileName.equals(".") && !fileName.equals("..")
				&& fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0
				&& new File(fileName).getName().equals(fileName);
	}

	/**
	 * Only logs. Callers return or continue after it, and nothing is rolled back.
	 */
	private void onFailImport_SeparateJson() {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailImport_SeparateJson() ");
	}

	/**
	 * Only dataType 0, meaning systems data, is processed; any other value logs and returns an
	 * empty set. For systems data, the steps are: import the whole document, run the structure
	 * migration, run the uid migration, then verify the commands and controllers of the imported
	 * systems.
	 */
	public static Collection<String> saveImportedData(byte dataType, byte[] data, boolean needMigrateToUiChannelsNumbers, IImportListener listener) {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveImportedData() dataType = " + dataType);
		LinkedHashSet<String> keysOfImportedSystems = new LinkedHashSet<>();
		if (dataType == 0) {//systems data
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveImportedData() call saveSystemsDataAndReturnKeysOfImportedSystems()");
			// Empty when the document fails to parse. The verification calls below then receive an
			// empty key set.
			keysOfImportedSystems = saveSystemsDataAndReturnKeysOfImportedSystems(data, needMigrateToUiChannelsNumbers, listener);

			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveImportedData() call migrateToNewDataStructureIfNecessary()");
			migrateToNewDataStructureIfNecessary(listener);

			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveImportedData() call migrateToControllersUidIfNecessary()");
			// The uid migration is also started on the background thread that
			// importDataWithoutConfigs launches during the step above.
			migrateToControllersUidIfNecessary(listener);

			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveImportedData() call verifyCommandsOfAllEntitiesOfSystems()");
			ChannelCommandsManager.getInstance().verifyCommandsOfAllEntitiesOfSystems(keysOfImportedSystems);

			Collection<Controller> controllersOfImportedSystems = ControllersManager.getInstance().getControllersOfSystems(keysOfImportedSystems);
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveImportedData() call verifyControllersData() controllersOfImportedSystems.size = " + controllersOfImportedSystems.size());
			ControllersManager.getInstance().verifyControllersData(controllersOfImportedSystems);
		}
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveImportedData() finish");
		return keysOfImportedSystems;
	}

	/**
	 * Runs the structure migration. A MigrationException_ToControllerIdentifier is reported to the
	 * listener with ERROR_TYPE_MIGRATION_TO_CONTROLLER_IDENTIFIER. Exceptions thrown by the
	 * listener are logged and swallowed so the import continues, and with a null listener the
	 * error is only logged.
	 */
	private static void migrateToNewDataStructureIfNecessary(IImportListener listener) {
		try {
			Migrater.migrateToNewDataStructureIfNecessary();
		} catch (MigrationException_ToControllerIdentifier e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToNewDataStructureIfNecessary() MigrationException_ToControllerIdentifier = " + e);
			if (listener != null) {
				try {
					listener.onImportError(e.getCode(), ERROR_TYPE_MIGRATION_TO_CONTROLLER_IDENTIFIER);
				} catch (Exception e2) {
					MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToNewDataStructureIfNecessary() Exception = " + e2);
				}
			}
		}
	}

	/**
	 * Clears the migrated-to-uids preference before every attempt, then runs the uid migrater. A
	 * MigrationException_ToControllerUid is reported with ERROR_TYPE_MIGRATION_TO_CONTROLLER_UID,
	 * with the same listener handling as the structure migration.
	 */
	private static void migrateToControllersUidIfNecessary(IImportListener listener) {
		try {
			PreferencesHelper.setMigratedToControllersUids(false);
			MigraterIdInDbToUid.migrateIfNecessary();
		} catch (MigrationException_ToControllerUid e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToControllersUidIfNecessary() MigrationException_ToControllerUid = " + e);
			if (listener != null) {
				try {
					listener.onImportError(e.getCode(), ERROR_TYPE_MIGRATION_TO_CONTROLLER_UID);
				} catch (Exception e2) {
					MivoLinLogWriter.getInstance().addLog(TAG_LOG + "migrateToControllersUidIfNecessary() Exception = " + e2);
				}
			}
		}
	}

	/**
	 * Converts the bytes to text and parses one JSON object. A JSONException is reported to
	 * Control.onImportFailed and yields an empty set. That includes exceptions from
	 * importDataToExistDbAndReturnKeysOfImportedSystems when "systems", "controllers",
	 * "control_groups" or "commands" is missing.
	 */
	private static LinkedHashSet<String> saveSystemsDataAndReturnKeysOfImportedSystems(byte[] data, boolean needMigrateToUiChannelsNumbers, IImportListener listener) {
		String jsonStr = Converter.byteArrayToStringCp1251(data);
		try {
			JSONObject json = new JSONObject(jsonStr);
			return importDataToExistDbAndReturnKeysOfImportedSystems(json, needMigrateToUiChannelsNumbers, listener);
		} catch (JSONException e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveSystemsDataAndReturnKeysOfImportedSystems() JSONException = " + e + ", jsonStr = " + jsonStr);
			Control.getInstance().onImportFailed();
			return new LinkedHashSet<>();
		}
	}

	/**
	 * Fills an ImportData from the single document: systems with their tariffs, scheduler and
	 * notification data, then controllers, control groups, channels groups, commands and every
	 * voice-tag map. It imports all entities, runs the post-import migration, imports configs and
	 * saves system data to preferences. The returned keys are computed again from the parsed
	 * systems.
	 */
	private static LinkedHashSet<String> importDataToExistDbAndReturnKeysOfImportedSystems(JSONObject json, boolean needMigrateToUiChannelsNumbers, IImportListener listener) throws JSONException {
		ImportData importData = new ImportData();
		JSONArray systemsJsonArr = json.getJSONArray("systems");
		importData.systems =            JsonSystemsHelper.getSystemsFromJsonArray(systemsJsonArr);
		importData.visualGroups =       JsonVisualGroupsHelper.getVisualGroupsFromSystemsJsonArray(systemsJsonArr);
		importData.tariffs =            JsonTariffsHelper.getTariffsFromSystemsJsonArray(systemsJsonArr);
		importData.schedulerDays =      JsonSchedulerDaysHelper.getSchedulerDaysFromSystemsJsonArray(systemsJsonArr);
		importData.schedulerTimeZones = JsonSchedulerTimeZoneHelper.getSchedulerTimeZonesFromSystemsJsonArray(systemsJsonArr);
		importData.notifications =          JsonNotificationsHelper.getNotificationsFromSystemsJsonArray(systemsJsonArr);
		importData.notificationsAddresses = JsonNotificationsAddressesHelper.getNotificationsAddressesFromSystemsJsonArray(systemsJsonArr);
		importData.notificationsMessages =  JsonNotificationsMessagesHelper.getNotificationsMessagesFromSystemsJsonArray(systemsJsonArr);

		JSONArray controllersJsonArr = json.getJSONArray("controllers");
		LinkedHashSet<Controller> controllers = JsonControllersHelper.getControllersFromJsonArray(controllersJsonArr, needMigrateToUiChannelsNumbers);
		LinkedHashSet<ControllerAddData> controllersAddDatas = JsonControllersHelper.getControllersAddDatasFromJsonArray(controllersJsonArr);
		importData.controllers = controllers;
		importData.controllersAddData = controllersAddDatas;
		Map<String, Collection<String>> allMacsBySystems = ControllersSystemsHelper.getControllersMacsBySystemsKeys(importData.systems);
		// Identifiers already used per system are read from the imported controllers' additional
		// data. Generated identifiers for controllers that lack one are built with these ids and
		// the systems' MAC lists.
		Map<String, Collection<Integer>> occupiedControllersIds = ControllersHelper.getOccupiedControllersIdsInSystemBySystemKeys(controllersAddDatas);
		ControllersHelper.createIdentifiersForControllersWithoutIdentifiers(controllers, allMacsBySystems, occupiedControllersIds);

		JSONArray controlGroupsJsonArr = json.getJSONArray("control_groups");
		importData.controlGroups =          JsonControlGroupHelper.getGroupsFromJsonArray(controlGroupsJsonArr);
		importData.channelsGroups =             JsonHelper.getChannelsGroupsWithoutChannels(json);
		importData.channelsOfChannelsGroups =   JsonHelper.getChannelsDataOfChannelsGroups(json);

		JSONArray commandsJsonArr = json.getJSONArray("commands");
		importData.commands =                   JsonCommandsHelper.getCommandsFromJsonArray(commandsJsonArr);

		//voice tags
		importData.systemsVoiceTagsBySystemsKeys =                  JsonSystemsHelper.getSystemsVoiceTagsFromJsonArray(systemsJsonArr);
		importData.controllersVoiceTagsByMacs =                     JsonControllersHelper.getControllersVoiceTagsFromJsonArray(controllersJsonArr);//Map<String, LinkedHashSet<String>>
		// "channels_groups" is optional: when it is absent, an empty array is parsed, so the tag
		// map is empty instead of the import failing.
		JSONArray channelsGroupsJsonArr = json.optJSONArray("channels_groups");
		importData.channelsGroupsVoiceTagsByGroupKeys =             JsonChannelsGroupHelper.getVoiceTagsByGroupsKeysFromJsonArray(channelsGroupsJsonArr != null ? channelsGroupsJsonArr : new JSONArray());//LinkedHashMap<String, LinkedHashSet<String>>
		importData.controllersChannelsVoiceTagsByMacs =             JsonControllersHelper.getControllersChannelsVoiceTagsFromJsonArray(controllersJsonArr);//Map<String, Map<Integer, LinkedHashSet<String>>>
		importData.controllersParamsVoiceTagsByMacs =               JsonControllersHelper.getControllersParamsVoiceTagsFromJsonArray(controllersJsonArr);//Map<String, Map<Integer, LinkedHashSet<String>>>
		importData.controllersCommandsVoiceTagsByMacs =             JsonControllersHelper.getControllersCommandsVoiceTagsFromJsonArray(controllersJsonArr);//Map<String, Map<String, LinkedHashSet<String>>>
		importData.controllersChannelsCommandsVoiceTagsByMacs =     JsonControllersHelper.getControllersChannelsCommandsVoiceTagsFromJsonArray(controllersJsonArr);//Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>>
		importData.controllersParamsCommandsVoiceTagsByMacs =       JsonControllersHelper.getControllersParamsCommandsVoiceTagsFromJsonArray(controllersJsonArr);//Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>>
		importData.controlGroupsVoiceTags =                         JsonControlGroupHelper.getControlGroupsVoiceTagsFromJsonArray(controlGroupsJsonArr);
		importData.commonCommandsVoiceTags =                        JsonChannelsCommandsHelper.getVoiceTagsOfAllCommonCommandsFromJson(json);//Map<Integer, Map<String, LinkedHashSet<String>>>

		// The map key is the system key, and each value is stored as that system's controller
		// sequence in preferences.
		importData.controllersSequencesBySystemsKeys =  JsonSystemsHelper.getControllersSequencesBySystemsKeys(systemsJsonArr);//key - system key
		importData.guardZones =                         JsonControllersHelper.getGuardZones(controllersJsonArr);
		importData.tariffs =                            JsonTariffsHelper.getTariffsFromSystemsJsonArray(systemsJsonArr);
		importData.schedulerDays =                      JsonSchedulerDaysHelper.getSchedulerDaysFromSystemsJsonArray(systemsJsonArr);
		importData.schedulerTimeZones =                 JsonSchedulerTimeZoneHelper.getSchedulerTimeZonesFromSystemsJsonArray(systemsJsonArr);

		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataToExistDbAndReturnKeysOfImportedSystems() call importDataWithoutConfigs()");
		importDataWithoutConfigs(importData, listener);//import systems + visual-groups + controllers + control-groups + commands
		LinkedHashSet<String> keysOfImportedSystems = ControllersSystemsHelper.getKeysOfSystems(importData.systems);
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataToExistDbAndReturnKeysOfImportedSystems() call migrateAfterImportIfNecessary()");
		// Runs after entities are in the database and before configs are parsed, on the imported
		// systems, control groups and commands.
		ImportMigrateUtils.migrateAfterImportIfNecessary(
				keysOfImportedSystems,
				importData.systems,
				importData.controlGroups,
				importData.commands
		);
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataToExistDbAndReturnKeysOfImportedSystems() call importConfigsFromImportData()");
		// Configs come last because createConfigsData reads the systems' controllers and
		// notifications from the managers, which hold the imported data only after
		// importDataWithoutConfigs has run.
		importConfigsFromImportData(json, importData);
		ControllersSystemsHelper.saveDataOfSystemsToPreferences(importData.systems);
		return ControllersSystemsHelper.getKeysOfSystems(importData.systems);
	}

	/**
	 * Builds the parser input from the caller's keys, the controllers of those systems held by
	 * ControllersManager, all constant actions and states, and the notifications and addresses of
	 * the link systems. The parsed configs are returned keyed by system key.
	 */
	private static LinkedHashMap<String, ConfigUnpackedData> createConfigsData(JSONObject json, LinkedHashSet<String> systemsKeys, LinkedHashSet<String> allSystemsKeysForLinks, ArrayList<String> notificationsKeys) throws BackupParseException {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createConfigsData() start");
		return BackupParser.parseConfigsByJsonData(
				systemsKeys,
				allSystemsKeysForLinks,
				ControllersManager.getInstance().getControllersOfSystems(systemsKeys),
				ActionManager.getInstance().getAllConstantActions(),
				ScenarioConstantStateManager.getInstance().getAllConstantStates(),
				ScenarioNotificationManager.getInstance().getNotificationsOfSystems(allSystemsKeysForLinks),
				ScenarioNotificationAddressesManager.getInstance().getAddressesOfSystems(allSystemsKeysForLinks),
				json,
				notificationsKeys,
				false
		);
	}

	/**
	 * Delegates to Control, which both config paths call after logging a BackupParseException.
	 */
	private static void handleBackupParseException() {
		Control.getInstance().handleBackupParseExceptionWhileImport();
	}

	/**
	 * Removes a system's control groups from the database, then their voice entries. The keys for
	 * the voice step come from ControlGroupManager, not from the database just changed.
	 */
	private static void removeControlGroupsOfSystemFromDb(String systemKey) {
		ControllersDbManager.getInstance().removeControlGroupsOfSystem(systemKey);
		VoiceDBManager.getInstance().removeControlGroups(//control groups
				ControlGroupManager.getInstance().getAllGroupsKeysOfSystem(systemKey)
		);
	}

	/**
	 * Deletes everything stored for the imported systems before new rows are inserted, so an
	 * import replaces rather than merges those systems. The order is: voice tags, configs and
	 * notification addresses, controllers, control groups, channel commands, the systems
	 * themselves, then channels groups.
	 */
	private static void removeImportedDataInExistDb(Set<ControllersSystem_v2> importedSystems) {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeImportedDataInExistDb() importedSystemsByKeys.size = " + importedSystems.size());
		LinkedHashSet<String> allKeysOfImportedSystems = ControllersSystemsHelper.getKeysOfSystems(importedSystems);
		removeVoiceTagsOfSystemsAndTheirEntitiesFromExistDb(allKeysOfImportedSystems);
		removeConfigsOfSystemsFromExistDb(allKeysOfImportedSystems);
		removeControllersOfImportedSystemsExistDb(importedSystems);
		removeControlGroupsOfImportedSystemExistDb(allKeysOfImportedSystems);
		removeChannelsCommandsOfImportedSystemExistDb(allKeysOfImportedSystems);
		removeImportedSystemsFromExistDb(allKeysOfImportedSystems);
		removeImportedChannelsGroups(allKeysOfImportedSystems);
	}

	private static void removeImportedChannelsGroups(Collection<String> systemsKeys) {
		ChannelsGroupsManager.getInstance().removeGroupsOfSystems(systemsKeys);
	}

	/**
	 * Delegates to Control, which removes the voice entries of the systems and their entities.
	 */
	private static void removeVoiceTagsOfSystemsAndTheirEntitiesFromExistDb(Set<String> allKeysOfImportedSystems) {
		Control.getInstance().removeSystemsAndTheirEntitiesFromVoiceDb(allKeysOfImportedSystems);
	}

	/**
	 * Removes both scenario configs and notification addresses of the given systems through
	 * ControlScenarios.
	 */
	private static void removeConfigsOfSystemsFromExistDb(Set<String> allKeysOfImportedSystems) {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeConfigsOfSystemsFromExistDb() call removeConfigsOfSystems()");
		ControlScenarios.getInstance().removeConfigsOfSystems(allKeysOfImportedSystems);
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeConfigsOfSystemsFromExistDb() call removeNotificationsAddressesOfSystems()");
		ControlScenarios.getInstance().removeNotificationsAddressesOfSystems(allKeysOfImportedSystems);
	}

	/**
	 * Collects controller identifiers per imported system from ControllersManager and removes them
	 * from the database, passing the full controller list as well. The command and visual-group
	 * caches are then reloaded from the database.
	 */
	private static void removeControllersOfImportedSystemsExistDb(Set<ControllersSystem_v2> importedSystems) {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeControllersOfImportedSystemsExistDb() start");
		LinkedHashSet<ControllerIdentifier> controllers = new LinkedHashSet<>();
		for (ControllersSystem_v2 curSystem : importedSystems) {
			controllers.addAll(ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(curSystem));
		}
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeControllersOfImportedSystemsExistDb() call ControllersDbManager.getInstance().removeControllers()");
		ControllersDbManager.getInstance().removeControllers(controllers, ControllersManager.getInstance().getAllControllers());

		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeControllersOfImportedSystemsExistDb() call ChannelCommandsManager.getInstance().updateCommandsFromDb()");
		ChannelCommandsManager.getInstance().updateCommandsFromDb();
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeControllersOfImportedSystemsExistDb() call isualGroupManager.getInstance().updateVisualGroupsFromDb()");
		VisualGroupManager.getInstance().updateVisualGroupsFromDb();
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeControllersOfImportedSystemsExistDb() finish");
	}

	private static void removeControlGroupsOfImportedSystemExistDb(Set<String> systemsKeys) {
		for (String curSystemKey : systemsKeys) {
			removeControlGroupsOfSystemFromDb(curSystemKey);
		}
	}

	/**
	 * Deletes all channel commands of each system, one system at a time.
	 */
	private static void removeChannelsCommandsOfImportedSystemExistDb(Set<String> systemsKeys) {
		for (String curSystemKey : systemsKeys) {
			ControllersDbManager.getInstance().removeChannelCommandsOfSystem(curSystemKey);//drop all commands of system
		}
	}

	/**
	 * Voice data is removed per system first, then the system rows are deleted in a single
	 * database call.
	 */
	private static void removeImportedSystemsFromExistDb(Set<String> systemsKeys) {
		//remove voice data of systems
		for (String curSystemKey : systemsKeys) {
			VoiceDBManager.getInstance().removeSystem(curSystemKey);
		}
		//remove DB
		ControllersDbManager.getInstance().removeSystems(systemsKeys);
	}

	/**
	 * Saves all entity types in one database call, then reloads each manager's cache. Later steps
	 * of importDataWithoutConfigs, such as the MAC lookups and getAllControllers, read these
	 * caches and need the new rows.
	 */
	private static void insertImportedSystemsWithTheirVisualGroupsControllersControlGroupsAndCommands(Set<ControllersSystem_v2> systems,
																									  Set<VisualGroup> visualGroups,
																									  Set<Controller> controllers,
																									  Set<ControlGroup_v2> controlGroups,
																									  Set<ChannelCommand_v2> commands,
																									  LinkedHashSet<GuardZone> guardZones,
																									  Collection<Tariff> tariffs,
																									  Collection<SchedulerDay> schedulerDays,
																									  Collection<SchedulerTimeZone> schedulerTimeZones) {
		ControllersDbManager.getInstance().saveSystemsData(systems, visualGroups, controllers, controlGroups, commands, guardZones, tariffs, schedulerDays, schedulerTimeZones);
		ControllersManager.getInstance().updateControllersFromDb();//update cache from db
		VisualGroupManager.getInstance().updateVisualGroupsFromDb();//update cache from db
		ControlGroupManager.getInstance().updateGroupsFromDb();//update cache from db
		GuardZoneManager.getInstance().updateGuardZonesFromDb();//update cache from db
		ControllersSystemsManager.getInstance().updateSystemsFromDb();//update cache from db
		ChannelCommandsManager.getInstance().updateCommandsFromDb();//update cache from db
		TariffManager.getInstance().updateTariffsFromDb();
		SchedulerDayManager.getInstance().updateDaysFromDb();
		SchedulerTimeZoneManager.getInstance().updateZonesFromDb();
	}

	private static void insertNotificationsData(Collection<ScenarioNotification> notifications,
												Collection<ScenarioNotificationAddress> addresses,
												Collection<ScenarioNotificationMessage> messages) {
		ControlScenarios.getInstance().insertNotificationsData(notifications, addresses, messages);
	}

	/**
	 * Hands all ten voice-tag maps to the voice database in one call. Both import paths use it
	 * once per import.
	 */
	private static void saveVoiceTagsInDb(Map<String, LinkedHashSet<String>> systemsTags,
										  Map<String, LinkedHashSet<String>> controllersTags,
										  Map<String, LinkedHashSet<String>> controlGroupsTags,
										  Map<String, Map<Integer, LinkedHashSet<String>>> controllersChannelsTags,
										  Map<String, Map<Integer, LinkedHashSet<String>>> controllersParamsTags,
										  Map<String, Map<String, LinkedHashSet<String>>> controllersCommandsTags,
										  Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersChannelsCommandsTags,
										  Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersParamsCommandsTags,
										  Map<Integer, Map<String, LinkedHashSet<String>>> commonCommandsTags,
										  Map<String, LinkedHashSet<String>> channelsGroupsTags) {
		VoiceDBManager.getInstance().addData(systemsTags, controllersTags, controlGroupsTags,
				controllersChannelsTags, controllersParamsTags,
				controllersCommandsTags, controllersChannelsCommandsTags, controllersParamsCommandsTags,
				commonCommandsTags, channelsGroupsTags);
	}

	/**
	 * Rekeys controller tags from MAC to controller key. For each MAC, the systems are searched in
	 * order and the first controller found is used. If a MAC matches no controller in any system,
	 * the method returns at once with what it has, so later MACs are dropped too. For MACs A, B
	 * and C with B unknown, only A's entry is returned.
	 */
	private static Map<String, LinkedHashSet<String>> replaceControllersMacsByControllersKeys(Map<String, LinkedHashSet<String>> voiceTagsSMacsOfController, Collection<String> systemsKeys) {
		Map<String, LinkedHashSet<String>> voiceTagsSKeysOfController = new HashMap<>();
		for (String curMac : voiceTagsSMacsOfController.keySet()) {
			Controller curController = null;
			for (String systemKey : systemsKeys) {
				curController = ControllersManager.getInstance().getControllerOfSystemByMac(curMac, systemKey);
				if (curController != null) {
					break;
				}
			}
			if (curController == null) {
				return voiceTagsSKeysOfController;
			}
			// The tag set is stored by reference, so the new map shares the set objects with the
			// input map.
			String keyOfController = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(curController.getIdentifier());
			voiceTagsSKeysOfController.put(keyOfController, voiceTagsSMacsOfController.get(curMac));
		}
		return voiceTagsSKeysOfController;
	}

	/**
	 * Same lookup and early return as the flat variant, carrying each controller's per-channel or
	 * per-parameter map unchanged.
	 */
	private static Map<String, Map<Integer, LinkedHashSet<String>>> replaceControllersMacsByControllersKeys_ChannelsOrParams(Map<String, Map<Integer, LinkedHashSet<String>>> voiceTagsSMacsOfController, Collection<String> systemsKeys) {
		Map<String, Map<Integer, LinkedHashSet<String>>> voiceTagsSKeysOfController = new HashMap<>();
		for (String curMac : voiceTagsSMacsOfController.keySet()) {
			Controller curController = null;
			for (String systemKey : systemsKeys) {
				curController = ControllersManager.getInstance().getControllerOfSystemByMac(curMac, systemKey);
				if (curController != null) {
					break;
				}
			}
			if (curController == null) {
				return voiceTagsSKeysOfController;
			}
			String keyOfController = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(curController.getIdentifier());
			voiceTagsSKeysOfController.put(keyOfController, voiceTagsSMacsOfController.get(curMac));
		}
		return voiceTagsSKeysOfController;
	}

	/**
	 * Same lookup and early return, carrying each controller's map of command type to tags.
	 */
	private static Map<String, Map<String, LinkedHashSet<String>>> replaceControllersMacsByControllersKeys_Commands(Map<String, Map<String, LinkedHashSet<String>>> voiceTagsSMacsOfController, Collection<String> systemsKeys) {
		Map<String, Map<String, LinkedHashSet<String>>> voiceTagsSKeysOfController = new HashMap<>();
		for (String curMac : voiceTagsSMacsOfController.keySet()) {
			Controller curController = null;
			for (String systemKey : systemsKeys) {
				curController = ControllersManager.getInstance().getControllerOfSystemByMac(curMac, systemKey);
				if (curController != null) {
					break;
				}
			}
			if (curController == null) {
				return voiceTagsSKeysOfController;
			}
			String keyOfController = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(curController.getIdentifier());
			voiceTagsSKeysOfController.put(keyOfController, voiceTagsSMacsOfController.get(curMac));
		}
		return voiceTagsSKeysOfController;
	}

	/**
	 * Same lookup and early return, carrying the three-level maps of channel or parameter number,
	 * then command type, then tags.
	 */
	private static Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> replaceControllersMacsByControllersKeys_CommandsOfChannelsOrParams(Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> voiceTagsSMacsOfController, Collection<String> systemsKeys) {
		Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> voiceTagsSKeysOfController = new HashMap<>();
		for (String curMac : voiceTagsSMacsOfController.keySet()) {
			Controller curController = null;
			for (String systemKey : systemsKeys) {
				curController = ControllersManager.getInstance().getControllerOfSystemByMac(curMac, systemKey);
				if (curController != null) {
					break;
				}
			}
			if (curController == null) {
				return voiceTagsSKeysOfController;
			}
			String keyOfController = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(curController.getIdentifier());
			voiceTagsSKeysOfController.put(keyOfController, voiceTagsSMacsOfController.get(curMac));
		}
		return voiceTagsSKeysOfController;
	}

	/**
	 * errorCode is the code from the migration exception, and errorType is one of the two
	 * ERROR_TYPE constants. Calls may come from the background thread started after an import.
	 */
	public interface IImportListener {
		void onImportError(int errorCode, int errorType);
	}

	/**
	 * Importing all data of systems at once, except configs
	 */
	public static void importDataWithoutConfigs(final ImportData importData, final IImportListener listener) {
		// Imports every entity of the systems, except configs, in this order: create missing
		// identifiers, delete existing data of these systems, insert entities and notifications,
		// then translate MAC-keyed voice tags to controller keys and save them. It then reloads
		// caches, adds channels groups, guard zones, tariffs and scheduler data, and stores
		// sequences and system preferences. Migration and voice reinitialisation finish on a
		// background thread.
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataWithoutConfigs() start");
		VoiceData.setNeedUpdateUniqueVoiceTags(false);//voice

		//create missing identifiers
		Map<String, Collection<String>> allMacsBySystems = ControllersSystemsHelper.getControllersMacsBySystemsKeys(importData.systems);
		Map<String, Collection<Integer>> occupiedControllersIds = ControllersHelper.getOccupiedControllersIdsInSystemBySystemKeys(importData.controllersAddData);
		ControllersHelper.createIdentifiersForControllersWithoutIdentifiers(importData.controllers, allMacsBySystems, occupiedControllersIds);

		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataWithoutConfigs() call removeImportedDataInExistDb()");
		removeImportedDataInExistDb(importData.systems);
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataWithoutConfigs() after removeImportedDataInExistDb()");
		insertImportedSystemsWithTheirVisualGroupsControllersControlGroupsAndCommands(importData.systems, importData.visualGroups, importData.controllers,
				importData.controlGroups, importData.commands, importData.guardZones,
				importData.tariffs, importData.schedulerDays, importData.schedulerTimeZones);
		insertNotificationsData(importData.notifications, importData.notificationsAddresses, importData.notificationsMessages);

		//import voice tags to DB
		Map<String, LinkedHashSet<String>> controllersVoiceTagsByControllersKeys = replaceControllersMacsByControllersKeys(importData.controllersVoiceTagsByMacs, importData.systemsVoiceTagsBySystemsKeys.keySet());//Map<String, LinkedHashSet<String>>
		Map<String, Map<Integer, LinkedHashSet<String>>> controllersChannelsVoiceTagsByControllersKeys = replaceControllersMacsByControllersKeys_ChannelsOrParams(importData.controllersChannelsVoiceTagsByMacs, importData.systemsVoiceTagsBySystemsKeys.keySet());//Map<String, Map<Integer, LinkedHashSet<String>>>
		Map<String, Map<Integer, LinkedHashSet<String>>> controllersParamsVoiceTagsByControllersKeys = replaceControllersMacsByControllersKeys_ChannelsOrParams(importData.controllersParamsVoiceTagsByMacs, importData.systemsVoiceTagsBySystemsKeys.keySet());//Map<String, Map<Integer, LinkedHashSet<String>>>
		Map<String, Map<String, LinkedHashSet<String>>> controllersCommandsVoiceTagsByControllersKeys = replaceControllersMacsByControllersKeys_Commands(importData.controllersCommandsVoiceTagsByMacs, importData.systemsVoiceTagsBySystemsKeys.keySet());//Map<String, Map<String, LinkedHashSet<String>>>
		Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersChannelsCommandsVoiceTagsByControllersKeys = replaceControllersMacsByControllersKeys_CommandsOfChannelsOrParams(importData.controllersChannelsCommandsVoiceTagsByMacs, importData.systemsVoiceTagsBySystemsKeys.keySet());//Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>>
		Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>> controllersParamsCommandsVoiceTagsByControllersKeys = replaceControllersMacsByControllersKeys_CommandsOfChannelsOrParams(importData.controllersParamsCommandsVoiceTagsByMacs, importData.systemsVoiceTagsBySystemsKeys.keySet());//Map<String, Map<Integer, Map<String, LinkedHashSet<String>>>>
		saveVoiceTagsInDb(importData.systemsVoiceTagsBySystemsKeys, controllersVoiceTagsByControllersKeys, importData.controlGroupsVoiceTags,
				controllersChannelsVoiceTagsByControllersKeys, controllersParamsVoiceTagsByControllersKeys,
				controllersCommandsVoiceTagsByControllersKeys, controllersChannelsCommandsVoiceTagsByControllersKeys,
				controllersParamsCommandsVoiceTagsByControllersKeys,
				importData.commonCommandsVoiceTags, importData.channelsGroupsVoiceTagsByGroupKeys);

		ControllersManager.getInstance().updateControllersFromDb();//update cache from db
		ControllersSystemsManager.getInstance().updateSystemsFromDb();//update cache from db
		ChannelCommandsManager.getInstance().updateCommandsFromDb();//update cache from db
		// Channels groups are matched against every controller in the cache, not only the imported
		// ones.
		LinkedHashSet<Controller> allControllers = ControllersManager.getInstance().getAllControllers();
		insertImportedChannelsGroups(importData.channelsGroups, importData.channelsOfChannelsGroups, allControllers);
		ChannelsGroupsManager.getInstance().updateGroupsFromDb();//update cache from db
		insertImportedGuardZones(importData.guardZones);
		GuardZoneManager.getInstance().updateGuardZonesFromDb();
		insertImportedTariffs(importData.tariffs);
		insertImportedSchedulerDays(importData.schedulerDays);
		insertImportedSchedulerTimeZones(importData.schedulerTimeZones);
		// Skips systems whose sequence is null and writes the rest to preferences.
		importControllersSequences(importData.controllersSequencesBySystemsKeys);
		ControllersSystemsHelper.saveDataOfSystemsToPreferences(importData.systems);

		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataWithoutConfigs() start Voice");
		// Same background work as in importFromTmpFiles. The method returns before the uid
		// migration and the voice reinitialisation finish.
		new DaemonThread(new Runnable() {
			@Override
			public void run() {
				migrateToControllersUidIfNecessary(listener);
				VoiceDBManager.getInstance().init();
				VoiceData.setNeedUpdateUniqueVoiceTags(true);
				VoiceData.init();
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataWithoutConfigs() finish Voice");
			}
		}).start();

		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importDataWithoutConfigs() finish");
	}

	private static void importControllersSequences(Map<String, String> controllersSequences) {
		String curSystemKey;
		String curControllersSequence;
		for (String systemKey : controllersSequences.keySet()) {
			curSystemKey = systemKey;
			curControllersSequence = controllersSequences.get(systemKey);
			if (curControllersSequence != null) {
				PreferencesHelper.saveControllersSequence(curSystemKey, curControllersSequence);
			}
		}
	}

	/**
	 * Attaches channels to the groups using the channel data and controllers given, then adds the
	 * finished groups through ChannelsGroupsManager.
	 */
	private static void insertImportedChannelsGroups(LinkedHashSet<ChannelsGroup> channelsGroups,
													 LinkedHashSet<ChannelDataByControllerMac> channelsOfChannelsGroups,
													 Collection<Controller> controllers) {
		LinkedHashSet<ChannelsGroup> groupsWithChannels = ChannelsGroupHelper.createGroupsWithChannels(channelsGroups, channelsOfChannelsGroups, controllers);
		ChannelsGroupsManager.getInstance().addChannelsGroups(groupsWithChannels);
	}

	private static void insertImportedGuardZones(LinkedHashSet<GuardZone> guardZones) {
		GuardZoneManager.getInstance().addGuardZones(guardZones);
	}

	private static void insertImportedTariffs(LinkedHashSet<Tariff> tariffs) {
		TariffManager.getInstance().addTariffs(tariffs);
	}

	private static void insertImportedSchedulerDays(LinkedHashSet<SchedulerDay> schedulerDays) {
		SchedulerDayManager.getInstance().addSchedulerDays(schedulerDays);
	}

	private static void insertImportedSchedulerTimeZones(LinkedHashSet<SchedulerTimeZone> schedulerTimeZones) {
		SchedulerTimeZoneManager.getInstance().addSchedulerTimeZones(schedulerTimeZones);
	}

	/**
	 * Parses configs for the imported systems, using a copy of the same key set for links and the
	 * notification keys from importData. A parse error goes to Control and saves nothing, and an
	 * empty result also saves nothing.
	 */
	private static void importConfigsFromImportData(JSONObject json, ImportData importData) {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importConfigsFromImportData() start");
		LinkedHashMap<String, ConfigUnpackedData> unpackedConfigsBySystemsKeys;
		try {
			LinkedHashSet<String> keysOfSystems = ControllersSystemsHelper.getKeysOfSystems(importData.systems);
			unpackedConfigsBySystemsKeys = createConfigsData(
					json,
					keysOfSystems,
					new LinkedHashSet<>(keysOfSystems),
					ScenarioNotificationHelper.getKeysOfNotifications(importData.notifications)
			);
		} catch (BackupParseException e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importConfigsFromImportData() BackupParseException = " + e);
			handleBackupParseException();
			return;
		}
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importConfigsFromImportData() unpackedConfigsBySystemsKeys.size() = " + unpackedConfigsBySystemsKeys.size());
		if (unpackedConfigsBySystemsKeys.size() > 0) {
			importConfigs(unpackedConfigsBySystemsKeys);
		}
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importConfigsFromImportData() finish");
	}

	/**
	 * Public entry that saves already unpacked configs, keyed by system key, through
	 * ControlScenarios.
	 */
	public static void importConfigs(LinkedHashMap<String, ConfigUnpackedData> unpackedConfigsBySystemsKeys) {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importConfigs() start");
		ControlScenarios.getInstance().saveConfigsData(unpackedConfigsBySystemsKeys);
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importConfigs() finish");
	}

	/**
	 * Lite import from a JSON array of system objects. Elements that are not objects are skipped
	 * through the per-element catch. A failure while importing one system stops the remaining ones
	 * and reports false with the keys imported so far; systems stored before the failure stay
	 * stored. On success, the systems cache is reloaded and true is reported.
	 */
	public static void importData_ModeLite(String dataStr) {
		LinkedHashSet<String> systemsKeys = new LinkedHashSet<>();
		try {
			ArrayList<JSONObject> systemsJsonObjects = new ArrayList<>();
			JSONArray systemsJsonArray = new JSONArray(dataStr);
			JSONObject curSystemJsonObject;
			for (int i = 0; i < systemsJsonArray.length(); i++) {
				try {
					curSystemJsonObject = (JSONObject) systemsJsonArray.get(i);
					systemsJsonObjects.add(curSystemJsonObject);
				} catch (Exception e) {
					MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importData_ModeLite() Exception = " + e);
				}
			}
			for (JSONObject curSystemJson : systemsJsonObjects) {
				systemsKeys.add(importSystem_ModeLite(curSystemJson));
			}
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importData_ModeLite() Exception = " + e);
			Control.getInstance().onFinishImportLite(false, systemsKeys);
			return;
		}

		ControllersSystemsManager.getInstance().updateSystemsFromDb();//update cache from db
		Control.getInstance().onFinishImportLite(true, systemsKeys);
	}

	/**
	 * Reads the required fields, with the name base64-decoded, and rethrows if any is missing so
	 * the caller aborts. Any existing system with the same key is removed first. A new system is
	 * then created with the key, password and name, given the Wi-Fi SSID and password as its home
	 * network, and stored.
	 */
	private static String importSystem_ModeLite(JSONObject systemJson) throws Exception {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importSystem_ModeLite() start");
		String systemName, systemKey, systemPassword, wifiSsid, wifiPassword;
		try {
			systemName = StringHelper.decodeBase64(systemJson.getString("name"));
			systemKey = systemJson.getString("id");
			systemPassword = systemJson.getString("password");
			wifiSsid = systemJson.getString("wifi_ssid");
			wifiPassword = systemJson.getString("wifi_password");
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importSystem_ModeLite() Exception = " + e);
			throw e;
		}
		Control.getInstance().removeSystemBeforeImport(systemKey);
		ControllersSystem_v2 systemToImport = ControllersSystemsManager.getInstance().createNewSystem(systemKey, systemPassword, systemName);
		systemToImport.setHomeNetworkSsid(wifiSsid);
		systemToImport.setHomeNetworkPassword(wifiPassword);
		ControllersSystemsManager.getInstance().addOrUpdateSystem(systemToImport);
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "importSystem_ModeLite() finish");
		return systemKey;
	}

	/**
	 *
	 * @return true if available or if we cannot to get AppVendor(by reason - we have not AppVendor)
	 */
	public static boolean isAvailableAppVendor(String dataStr) {
		// The check is a plain substring test on the raw text: if "app_vendor" does not appear,
		// the data is accepted. Otherwise the full format reads the vendor from the top-level
		// object, the lite format reads it from the first array element, and data matching neither
		// format is rejected.
		if (!dataStr.contains("app_vendor")) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isAvailableAppVendor() RETURN TRUE, AppVendor is absent");
			return true;
		}
		if (isScannedDataOfModeFull(dataStr)) {
			return isAvailableAppVendor_ModeFull(dataStr);
		} else if (isScannedDataOfModeLite(dataStr)) {
			return isAvailableAppVendor_ModeLite_VendorInEachSystem(dataStr);
		} else {
			return false;
		}
	}

	/**
	 *
	 * @return true if available or false if unavailable or failed get AppVendor from dataStr
	 */
	private static boolean isAvailableAppVendor_ModeFull(String dataStr) {
		// Any parse failure or missing integer "app_vendor" returns false. The id is mapped with
		// AppVendor.getVendorById, and Control decides availability.
		int vendorId;
		try {
			JSONObject serverDataJson = new JSONObject(dataStr);
			vendorId = serverDataJson.getInt("app_vendor");
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isAvailableAppVendor_ModeFull() Exception = " + e);
			return false;
		}
		AppVendor vendor = AppVendor.getVendorById(vendorId);
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isAvailableAppVendor_ModeFull() vendor = " + vendor);
		return Control.getInstance().isAppVendorAvaiable(vendor);
	}

	/**
	 *
	 * @return true if available or false if unavailable or failed get AppVendor from dataStr
	 */
	private static boolean isAvailableAppVendor_ModeLite_VendorInEachSystem(String dataStr) {
		// Reads "app_vendor" from element 0 only, so the other systems in the array are not
		// checked. An empty array makes get(0) throw, which returns false.
		int vendorId;
		try {
			JSONArray systemsJsonArr = new JSONArray(dataStr);
			JSONObject systemJson = (JSONObject) systemsJsonArr.get(0);
			vendorId = systemJson.getInt("app_vendor");
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isAvailableAppVendor_ModeLite_VendorInEachSystem() Exception = " + e);
			return false;
		}
		AppVendor vendor = AppVendor.getVendorById(vendorId);
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isAvailableAppVendor_ModeLite_VendorInEachSystem() vendor = " + vendor);
		return Control.getInstance().isAppVendorAvaiable(vendor);
	}

	/**
	 * Full format means a JSON object whose "key", "ssid" and "ip" strings are all non-empty. A
	 * missing key or a non-object input throws and returns false.
	 */
	public static boolean isScannedDataOfModeFull(String scannedData) {
		try {
			JSONObject serverDataJson = new JSONObject(scannedData);

			String keyData = serverDataJson.getString("key");
			String wifiName = serverDataJson.getString("ssid");
			String controlIp = serverDataJson.getString("ip");
			if (keyData.equals("") || wifiName.equals("") || controlIp.equals("")) {
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isScannedDataOfModeFull() key failed, keyData = " + keyData + ", ssid = " + wifiName + ", ip = " + controlIp);
				return false;
			}

			return true;
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isScannedDataOfModeFull() Exception = " + e);
			return false;
		}
	}

	/**
	 * Substring tests on raw text, not parsing. "id" also occurs inside "wifi_ssid", and
	 * "password" inside "wifi_password", so any text containing "name", "wifi_ssid" and
	 * "wifi_password" passes all five tests. A null argument throws inside contains and is caught,
	 * returning false.
	 */
	public static boolean isScannedDataOfModeLite(String scannedData) {
		try {
			return scannedData.contains("name")
					&& scannedData.contains("password")
					&& scannedData.contains("id")
					&& scannedData.contains("wifi_ssid")
					&& scannedData.contains("wifi_password");
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isScannedDataOfModeLite() Exception = " + e);
			return false;
		}
	}

}
