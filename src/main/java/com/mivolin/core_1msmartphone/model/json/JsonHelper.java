/*
 * Converts the controller systems, controllers, control groups, channel groups, commands,
 * notifications and packed scenario configs to and from org.json objects, for export, backup and
 * import. The writers build one JSON array per section through private loops that hand each
 * element to a dedicated helper. They then either put all sections into one object keyed by
 * section name, or, for file export, write each section as its own numbered temporary file tagged
 * with a "type" string. The readers each take one named array ("systems", "controllers",
 * "control_groups", "channels_groups", "commands", "configs") out of a parsed object and pass it
 * to the matching helper. All methods are static, and the class holds no mutable state.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelDataByControllerMac;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupDataOfChannel;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessageHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.adddata.ControllerAddData;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.export_import.ExportHelper;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.utils.FileHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	private final static String TAG = "1m_c" + JsonHelper.class.getSimpleName();
	/**
	 * Prefix for every log line this class writes; the method name and exception text follow it.
	 */
	private final static String TAG_LOG = "c" + JsonHelper.class.getSimpleName() + " ";
	/**
	 * Reads the "type" string that each exported file object carries. A missing key or any other
	 * failure is caught and logged, and the empty string is returned. Callers must therefore treat
	 * "" as an unknown type rather than expect an exception.
	 */
	public static String getType(JSONObject jsonObj) {
		String type = "";
		
		try {
			type = jsonObj.getString("type");
		}
		catch (Exception e) {
			// The whole JSON text is logged next to the exception so the input that failed can be
			// inspected later.
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getType() Exception = " + e 
					+ ", json = " + jsonObj.toString());
		}
		
		return type;
	}
	
	/**
	 * Builds a single object with the keys "systems", "controllers", "control_groups",
	 * "channels_groups", "commands", "common_commands_voice_tags" and "configs". Unlike the
	 * file-based export, scenario keys, notifications, addresses and messages are used unfiltered.
	 * Commands go into one top-level array instead of inside each controller. Returns null if any
	 * section fails.
	 */
	public static JSONObject createDataForExport(Set<ControllersSystem_v2> systems,
												 Set<Controller> controllers,
												 Set<ControlGroup_v2> controlGroups,
												 Set<ChannelCommand_v2> commands,
												 Map<String, ArrayList<String>> scenariosKeysBySystemsKeys,
												 Map<ControllerIdentifier, Map<Integer, ChannelsGroupDataOfChannel>> channelsGroupDataByControllerIdentifier,
												 Collection<ChannelsGroup> channelsGroups,
												 Map<String, String> controllersSequenceBySystemsKeys,
												 Map<String, Collection<VisualGroup>> visualGroupsBySystemsKeys,
												 Map<String, Collection<Tariff>> tariffsOfSystemsKeys,
												 Map<String, Collection<SchedulerDay>> schedulerDaysOfSystemsKeys,
												 Map<String, Collection<SchedulerTimeZone>> schedulerTimeZonesOfSystemsKeys,
												 Collection<ScenarioNotification> allScenarioNotifications,
												 Collection<ScenarioNotificationAddress> allScenarioNotificationAddresses,
												 Collection<ScenarioNotificationMessage> allScenarioNotificationMessages,
												 ConfigPacker.IConfigPackerListener configPackerListener) {
		String log = TAG_LOG + "createExportData() ";
		// Stays null unless every section is built without an exception, so a caller gets either
		// all seven keys or nothing.
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();

			// Systems are built first, and the full notification, address and message collections
			// are passed to the conversion of every system.
			JSONArray systemsArray = createJsonSystems(systems, controllersSequenceBySystemsKeys, visualGroupsBySystemsKeys,
					tariffsOfSystemsKeys, schedulerDaysOfSystemsKeys, schedulerTimeZonesOfSystemsKeys, allScenarioNotifications,
					allScenarioNotificationAddresses, allScenarioNotificationMessages);

			jsonObj.put("systems", systemsArray);

			JSONArray controllersArray = createJsonControllers(controllers, channelsGroupDataByControllerIdentifier);
			jsonObj.put("controllers", controllersArray);

			JSONArray controlGroupsArray = createJsonControlGroups(controlGroups);
			jsonObj.put("control_groups", controlGroupsArray);
			
			JSONArray channelsGroupsArray = createJsonChannelsGroups(channelsGroups);
			jsonObj.put("channels_groups", channelsGroupsArray);
			
			JSONArray commandsArray = createJsonCommands(commands);
			jsonObj.put("commands", commandsArray);
			
			// Common command voice tags take no input here; JsonCommandsHelper produces them by
			// itself.
			JSONArray commonCommandsVoiceTagsArray = JsonCommandsHelper.createJsonCommonCommandsVoiceTags();
			jsonObj.put("common_commands_voice_tags", commonCommandsVoiceTagsArray);
			
			// The configs section gets the scenario keys per system, the keys taken from all
			// notifications, and the listener, which is passed on unchanged to JsonConfigHelper.
			JSONArray configsArray = JsonConfigHelper.createJsonOfConfigsOfSystems(scenariosKeysBySystemsKeys, 
					ScenarioNotificationHelper.getKeysOfNotifications(allScenarioNotifications),
					configPackerListener);
			jsonObj.put("configs", configsArray);
			
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(log + "Exception e = " + e);
			jsonObj = null;	// если ошибка, то отменяем весь результат
		}
		
		return jsonObj;
	}
	
	/**
	 * Writes the export as a series of separate temporary files instead of one object. Each file
	 * is a JSON object whose "type" value names its section. Scenarios are first narrowed to the
	 * exported controllers, then notifications to those scenarios, then addresses and messages to
	 * those notifications. As a result the exported systems and configs refer only to exported
	 * data. Nothing is returned, and failures are only logged.
	 */
	public static void createDataForExportAndSaveToItFiles(Set<ControllersSystem_v2> systems,
														   Set<Controller> controllers,
														   Set<ControlGroup_v2> controlGroups,
														   Set<ChannelCommand_v2> commands,
														   Map<String, ArrayList<String>> scenariosKeysBySystemsKeys,
														   Map<ControllerIdentifier, Map<Integer, ChannelsGroupDataOfChannel>> channelsGroupDataByControllerIdentifier,
														   Collection<ChannelsGroup> channelsGroups,
														   Map<String, String> controllersSequenceBySystemsKeys,
														   Map<String, Collection<VisualGroup>> visualGroupsBySystemsKeys,
														   Map<String, Collection<Tariff>> tariffsOfSystemsKeys,
														   Map<String, Collection<SchedulerDay>> schedulerDaysOfSystemsKeys,
														   Map<String, Collection<SchedulerTimeZone>> schedulerTimeZonesOfSystemsKeys,
														   Collection<ScenarioNotification> allScenarioNotifications,
														   Collection<ScenarioNotificationAddress> allScenarioNotificationAddresses,
														   Collection<ScenarioNotificationMessage> allScenarioNotificationMessages,
														   ConfigPacker.IConfigPackerListener configPackerListener) {
		String log = TAG_LOG + "createDataForExportAndSaveToItFiles() ";
		try {

			// Earlier temporary export files are removed first, because numbering restarts at 0
			// and files left over from a longer previous export would otherwise sit beside the new
			// ones.
			ExportHelper.removeTmpExportFiles();
			
			// Running file number. Each save takes the current value and then advances it, so the
			// numbers are consecutive. Example with two controllers where only the first has an
			// icon: systems 0, first controller 1, its icon 2, second controller 3, control groups
			// 4, channels groups 5, common voice tags 6, configs 7.
			int fileIndex = 0;
			JSONArray systemsJsonArray;
			JSONObject systemsFileObj;

			// оставляем только сценарии экспортируемых контроллеров
			Map<String, ArrayList<String>> cleanedScenariosKeysBySystemsKeys = 
					ScenarioManager.getInstance().getScenariosKeysBySystemsKeysWithControllersOnly(controllers, systems, scenariosKeysBySystemsKeys);

			// оставляем только уведомления оставшихся сценариев
			LinkedHashSet<ScenarioNotification> cleanedScenarioNotifications =
					ScenarioNotificationHelper.getNotificationsOfScenariosOnly(allScenarioNotifications,
							cleanedScenariosKeysBySystemsKeys);
			
			// Filtered against the already-cleaned notifications, not all of them, so these
			// filters must run in this order: each one uses the result of the one before it.
			Collection<ScenarioNotificationAddress> notificationAddresses =
					ScenarioNotificationAddressHelper.getAddressesOfNotificationsOnly(
							allScenarioNotificationAddresses, cleanedScenarioNotifications);
			
			// Messages are filtered the same way, against the cleaned notifications.
			Collection<ScenarioNotificationMessage> notificationMessages =
					ScenarioNotificationMessageHelper.getMessagesOfNotificationsOnly(
							allScenarioNotificationMessages, cleanedScenarioNotifications);
					
			// 1. Systems
			systemsJsonArray = createJsonSystems(systems, controllersSequenceBySystemsKeys, visualGroupsBySystemsKeys,
					tariffsOfSystemsKeys, schedulerDaysOfSystemsKeys, schedulerTimeZonesOfSystemsKeys, cleanedScenarioNotifications,
					notificationAddresses, notificationMessages);
			// The data array sits under a key equal to the "type" value, which is the pattern
			// every file written here follows.
			systemsFileObj = new JSONObject();
			systemsFileObj.put("type", "systems");
			systemsFileObj.put("systems", systemsJsonArray);
			ExportHelper.saveTmpExportFile(systemsFileObj, fileIndex++);

			// 2. Controllers
			for (Controller controller : controllers) {
				String iconFileName;

				// The channel group data is looked up by the controller's identifier; a controller
				// missing from the map passes null to the helper.
				JSONObject controllerWithCommandsFileObj = JsonControllersHelper.getJsonOfControllerWithCommands(controller,
						channelsGroupDataByControllerIdentifier.get(controller.getIdentifier()));
				ExportHelper.saveTmpExportFile(controllerWithCommandsFileObj, fileIndex++);

				// иконка контроллера сохраняется отдельным файлом
				iconFileName = controller.getImage();
				// A null or empty icon name means no icon file, and the file index advances only
				// when an icon file is actually saved.
				if (iconFileName != null && !iconFileName.equals("")) {
					// Reads the icon bytes from the "imageDir" directory of the app's internal
					// storage; null or zero-length data skips the icon without failing the export.
					byte[] data = FileHelper.getByteArrFromFile_InternalStorage_WithoutFiles(AppCore.getContext(),
							"imageDir", iconFileName);
					if (data != null && data.length > 0) {
						MivoLinLogWriter.getInstance().addLog(log + "iconFileName = " + iconFileName + ", data.length = " + data.length);
						// The icon file is tagged "device_icon" and stores the file name together
						// with the bytes.
						JSONObject cIconJsonObj = JsonFileHelper.createJsonOfFile(
								"device_icon",
								iconFileName, data);
						// A null result also skips the file, which keeps the file numbers without
						// gaps.
						if (cIconJsonObj != null) {
							ExportHelper.saveTmpExportFile(cIconJsonObj, fileIndex++);
						}
					}
				}

			}

			// 3. Control groups
			JSONArray controlGroupsJsonArray = createJsonControlGroupsWithCommands(controlGroups);
			JSONObject controlGroupsFileObj = new JSONObject();
			controlGroupsFileObj.put("type", "control_groups");
			controlGroupsFileObj.put("control_groups", controlGroupsJsonArray);
			ExportHelper.saveTmpExportFile(controlGroupsFileObj, fileIndex++);
			
			// 4. Channels groups
			JSONArray channelsGroupsJsonArray = createJsonChannelsGroups(channelsGroups);
			JSONObject channelsGroupsFileObj = new JSONObject();
			channelsGroupsFileObj.put("type", "channels_groups");
			channelsGroupsFileObj.put("channels_groups", channelsGroupsJsonArray);
			ExportHelper.saveTmpExportFile(channelsGroupsFileObj, fileIndex++);
			
			// 5. Common commands voice tags
			JSONArray commonCommandsVoiceTagsJsonArray = JsonCommandsHelper.createJsonCommonCommandsVoiceTags();
			JSONObject commonCommandsVoiceTagsFileObj = new JSONObject();
			commonCommandsVoiceTagsFileObj.put("type", "common_commands_voice_tags");
			commonCommandsVoiceTagsFileObj.put("common_commands_voice_tags", commonCommandsVoiceTagsJsonArray);
			ExportHelper.saveTmpExportFile(commonCommandsVoiceTagsFileObj, fileIndex++);
			
			// 6. Configs
			JSONArray configsArray = JsonConfigHelper.createJsonOfConfigsOfSystems(cleanedScenariosKeysBySystemsKeys,
					ScenarioNotificationHelper.getKeysOfNotifications(cleanedScenarioNotifications),
					configPackerListener);
			JSONObject configsFileObj = new JSONObject();
			configsFileObj.put("type", "configs");
			configsFileObj.put("configs", configsArray);
			// This is the last file, so the index is used without being incremented.
			ExportHelper.saveTmpExportFile(configsFileObj, fileIndex);
			
		}
		catch (Exception e) {
			// Only logs. Files saved before the failure are not removed here, so a failed export
			// can leave a partial set of temporary files.
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createExportData() Exception e = " + e);
		}
	}
	
	/**
	 * Produces the same seven keys and all-or-nothing result as createDataForExport, from
	 * unfiltered data. It accepts any Collection instead of Sets, so callers can pass lists
	 * directly. Returns null if any section throws.
	 */
	public static JSONObject createDataForBackup(Collection<ControllersSystem_v2> systems,
												 Collection<Controller> controllers,
												 Collection<ControlGroup_v2> controlGroups,
												 Collection<ChannelCommand_v2> commands,
												 Map<String, ArrayList<String>> scenariosKeysBySystemsKeys,
												 Map<ControllerIdentifier, Map<Integer, ChannelsGroupDataOfChannel>> channelsGroupDataOfControllers,
												 Collection<ChannelsGroup> channelsGroups,
												 Map<String, String> controllersSequenceBySystemsKeys,
												 Map<String, Collection<VisualGroup>> visualGroupsBySystemsKeys,
												 Map<String, Collection<Tariff>> tariffsOfSystemsKeys,
												 Map<String, Collection<SchedulerDay>> schedulerDaysOfSystemsKeys,
												 Map<String, Collection<SchedulerTimeZone>> schedulerTimeZonesOfSystemsKeys,
												 Collection<ScenarioNotification> allScenarioNotifications,
												 Collection<ScenarioNotificationAddress> allScenarioNotificationAddresses,
												 Collection<ScenarioNotificationMessage> allScenarioNotificationMessages,
												 ConfigPacker.IConfigPackerListener configPackerListener) {
		String log = TAG_LOG + "createDataForBackup() ";
		JSONObject jsonObj = null;
		
		try {
			jsonObj = new JSONObject();
			
			JSONArray systemsArray = createJsonSystems(systems, controllersSequenceBySystemsKeys, visualGroupsBySystemsKeys,
					tariffsOfSystemsKeys, schedulerDaysOfSystemsKeys, schedulerTimeZonesOfSystemsKeys, allScenarioNotifications,
					allScenarioNotificationAddresses, allScenarioNotificationMessages);
			
			jsonObj.put("systems", systemsArray);
			
			JSONArray controllersArray = createJsonControllers(controllers, channelsGroupDataOfControllers);
			jsonObj.put("controllers", controllersArray);
			
			JSONArray controlGroupsArray = createJsonControlGroups(controlGroups);
			jsonObj.put("control_groups", controlGroupsArray);
			
			JSONArray channelsGroupsArray = createJsonChannelsGroups(channelsGroups);
			jsonObj.put("channels_groups", channelsGroupsArray);
			
			JSONArray commandsArray = createJsonCommands(commands);
			jsonObj.put("commands", commandsArray);
			
			JSONArray commonCommandsVoiceTagsArray = JsonCommandsHelper.createJsonCommonCommandsVoiceTags();
			jsonObj.put("common_commands_voice_tags", commonCommandsVoiceTagsArray);
			
			JSONArray configsArray = JsonConfigHelper.createJsonOfConfigsOfSystems(scenariosKeysBySystemsKeys, 
					ScenarioNotificationHelper.getKeysOfNotifications(allScenarioNotifications),
					configPackerListener);
			jsonObj.put("configs", configsArray);
			
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(log + "Exception e = " + e);
			// The partly filled object is dropped, so callers see null rather than an object with
			// some keys missing.
			jsonObj = null;
		}
		
		return jsonObj;
	}
	
	/**
	 * Converts the systems in iteration order. The visual groups, tariffs, scheduler days, time
	 * zones and controller sequence are each looked up by the system's key, and a key missing from
	 * a map passes null for that argument. The notification collections are passed whole to every
	 * system.
	 */
	private static JSONArray createJsonSystems(Collection<ControllersSystem_v2> systems,
											   Map<String, String> controllersSequenceBySystemsKeys,
											   Map<String, Collection<VisualGroup>> visualGroupsBySystemsKeys,
											   Map<String, Collection<Tariff>> tariffsOfSystemsKeys,
											   Map<String, Collection<SchedulerDay>> schedulerDaysOfSystemsKeys,
											   Map<String, Collection<SchedulerTimeZone>> schedulerTimeZonesOfSystemsKeys,
											   Collection<ScenarioNotification> allScenarioNotifications,
											   Collection<ScenarioNotificationAddress> allScenarioNotificationAddresses,
											   Collection<ScenarioNotificationMessage> allScenarioNotificationMessages) {
			
		JSONArray jsonArray = new JSONArray();
		
		for (ControllersSystem_v2 system : systems) {
			JSONObject systemJsonObj = JsonSystemsHelper.getJsonOfSystem(system, controllersSequenceBySystemsKeys.get(system.getKey()),
					visualGroupsBySystemsKeys.get(system.getKey()), tariffsOfSystemsKeys.get(system.getKey()),
					schedulerDaysOfSystemsKeys.get(system.getKey()), schedulerTimeZonesOfSystemsKeys.get(system.getKey()),
					allScenarioNotifications, allScenarioNotificationAddresses, allScenarioNotificationMessages);
			jsonArray.put(systemJsonObj);
		}
		
		return jsonArray;
	}
		
	/**
	 * One element per controller, built without its commands; in the single-object formats
	 * commands live in the separate "commands" array. Channel group data is looked up by
	 * identifier and is null for controllers not in the map.
	 */
	private static JSONArray createJsonControllers(
			Collection<Controller> controllers,
			Map<ControllerIdentifier, Map<Integer, ChannelsGroupDataOfChannel>> channelsGroupDataOfControllers) {
		
		JSONArray jsonArray = new JSONArray();
		
		for(Controller controller : controllers) {
			JSONObject controllerJsonObj = JsonControllersHelper.getJsonOfController(controller,
					channelsGroupDataOfControllers.get(controller.getIdentifier()));
			jsonArray.put(controllerJsonObj);
		}
		
		return jsonArray;
	}
		
	/**
	 * Group JSON without commands, for the single-object export and backup formats.
	 */
	private static JSONArray createJsonControlGroups(Collection<ControlGroup_v2> controlGroups) {
			
		JSONArray jsonArray = new JSONArray();
			
		for (ControlGroup_v2 group : controlGroups) {
			JSONObject groupJsonObj = JsonControlGroupHelper.getJsonOfGroup(group);
			jsonArray.put(groupJsonObj);
		}
			
		return jsonArray;
			
	}
	
	/**
	 * Group JSON including commands, used only by the file export, which writes no separate
	 * commands section.
	 */
	private static JSONArray createJsonControlGroupsWithCommands(Collection<ControlGroup_v2> controlGroups) {
		
		JSONArray jsonArray = new JSONArray();
		
		for (ControlGroup_v2 group : controlGroups) {
			JSONObject groupJsonObj = JsonControlGroupHelper.getJsonOfGroupWithCommands(group);
			jsonArray.put(groupJsonObj);
		}
		
		return jsonArray;
		
	}

	/**
	 * One element per channel group, in iteration order; used by all three export paths.
	 */
	private static JSONArray createJsonChannelsGroups(Collection<ChannelsGroup> channelsGroups) {
	
		JSONArray jsonArray = new JSONArray();
		
		for (ChannelsGroup group : channelsGroups) {
			JSONObject groupJsonObj = JsonChannelsGroupHelper.getJsonOfChannelsGroup(group);
			jsonArray.put(groupJsonObj);
		}
		
		return jsonArray;
	
	}
	
	/**
	 * A flat array of all commands, not grouped by controller.
	 */
	private static JSONArray createJsonCommands(Collection<ChannelCommand_v2> commands) {
			
		JSONArray jsonArray = new JSONArray();
			
		for (ChannelCommand_v2 command : commands) {
			JSONObject commandJsonObj = JsonCommandsHelper.getJsonOfCommand(command);
			jsonArray.put(commandJsonObj);
		}
			
		return jsonArray;
			
	}
	
	/**
	 * getJSONArray throws JSONException when "systems" is missing or is not an array, and this
	 * exception reaches the caller. The empty set created first is replaced by the helper's
	 * result.
	 */
	public static LinkedHashSet<ControllersSystem_v2> getSystems(JSONObject jsonObj) throws JSONException {
		
		LinkedHashSet<ControllersSystem_v2> systems = new LinkedHashSet<ControllersSystem_v2>();
		
		JSONArray systemsJsonArray = jsonObj.getJSONArray("systems");
		
		systems = JsonSystemsHelper.getSystemsFromJsonArray(systemsJsonArray);
		
		return systems;
		
	}
	
	/**
	 * Visual groups have no section of their own; they are read from inside the "systems" array,
	 * where createJsonSystems puts them for each system.
	 */
	public static LinkedHashSet<VisualGroup> getVisualGroupsSystems(JSONObject jsonObj) throws JSONException  {
		LinkedHashSet<VisualGroup> mGroups = new LinkedHashSet<>();
		JSONArray systemsJsonArray = jsonObj.getJSONArray("systems");
		mGroups = JsonVisualGroupsHelper.getVisualGroupsFromSystemsJsonArray(systemsJsonArray);
		return mGroups;
	}
	
	/**
	 * Notifications are read from the "systems" array because the export embeds them in the system
	 * entries. A missing array throws.
	 */
	public static LinkedHashSet<ScenarioNotification> getNotificationsFromSystemsJson(JSONObject jsonObj) throws JSONException {
		LinkedHashSet<ScenarioNotification> result = new LinkedHashSet<ScenarioNotification>();
		JSONArray systemsArray = jsonObj.getJSONArray("systems");
		result = JsonNotificationsHelper.getNotificationsFromSystemsJsonArray(systemsArray);
		return result;
	}
	
	/**
	 * Addresses are read from the "systems" array as well, next to the notifications they belong
	 * to. A missing array throws.
	 */
	public static LinkedHashSet<ScenarioNotificationAddress> getNotificationsAddressesFromSystemsJson(JSONObject jsonObj) throws JSONException {
		LinkedHashSet<ScenarioNotificationAddress> result = new LinkedHashSet<ScenarioNotificationAddress>();
		JSONArray systemsArray = jsonObj.getJSONArray("systems");
		result = JsonNotificationsAddressesHelper.getNotificationsAddressesFromSystemsJsonArray(systemsArray);
		return result;
	}
	
	/**
	 * Messages are also read from the "systems" array. A missing array throws.
	 */
	public static LinkedHashSet<ScenarioNotificationMessage> getNotificationsMessagesFromSystemsJson(JSONObject jsonObj) throws JSONException {
		LinkedHashSet<ScenarioNotificationMessage> result = new LinkedHashSet<ScenarioNotificationMessage>();
		JSONArray systemsArray = jsonObj.getJSONArray("systems");
		result = JsonNotificationsMessagesHelper.getNotificationsMessagesFromSystemsJsonArray(systemsArray);
		return result;
	}
	
	/**
	 * deviceInfoOnly is passed to the helper unchanged. A missing "controllers" array throws
	 * JSONException.
	 */
	public static LinkedHashSet<Controller> getControllers(JSONObject jsonObj, boolean deviceInfoOnly) throws JSONException {
		LinkedHashSet<Controller> controllers = new LinkedHashSet<Controller>();
		JSONArray controllersJsonArray = jsonObj.getJSONArray("controllers");
		controllers = JsonControllersHelper.getControllersFromJsonArray(controllersJsonArray, deviceInfoOnly);
		return controllers;
	}
	
	/**
	 * Reads additional controller data from the same "controllers" array that getControllers uses.
	 */
	public static LinkedHashSet<ControllerAddData> getControllersAddDatasFromJsonArray(JSONObject jsonObj) throws JSONException {
		LinkedHashSet<ControllerAddData> cDatas = new LinkedHashSet<ControllerAddData>();
		JSONArray controllersJsonArray = jsonObj.getJSONArray("controllers");
		cDatas = JsonControllersHelper.getControllersAddDatasFromJsonArray(controllersJsonArray);
		return cDatas;
	}
	
	public static LinkedHashSet<ControlGroup_v2> getControlGroups(JSONObject jsonObj) throws JSONException {
		LinkedHashSet<ControlGroup_v2> groups = new LinkedHashSet<ControlGroup_v2>();
		JSONArray controlGroupsJsonArray = jsonObj.getJSONArray("control_groups");
		groups = JsonControlGroupHelper.getGroupsFromJsonArray(controlGroupsJsonArray);
		return groups;
	}
	
	/**
	 * Unlike most readers here, this one does not throw. Any exception, including a missing
	 * "channels_groups" array, is logged and an empty set is returned, so input without this
	 * section still imports.
	 */
	public static LinkedHashSet<ChannelsGroup> getChannelsGroupsWithoutChannels(JSONObject jsonObj) {
		LinkedHashSet<ChannelsGroup> groups = new LinkedHashSet<ChannelsGroup>();
		try {
			JSONArray channelsGroupsJsonArray = jsonObj.getJSONArray("channels_groups");
			groups = JsonChannelsGroupHelper.getGroupsWithoutChannelsFromJsonArray(channelsGroupsJsonArray);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsGroupsWithoutChannels() Exception = " + e);
		}
		return groups;
	}
	
	/**
	 * Channel group membership is read from the "controllers" array, not from "channels_groups".
	 * Any failure is logged and yields an empty set.
	 */
	public static LinkedHashSet<ChannelDataByControllerMac> getChannelsDataOfChannelsGroups(JSONObject jsonObj) {
		LinkedHashSet<ChannelDataByControllerMac> channelsDataOfChannelsGroups = new LinkedHashSet<ChannelDataByControllerMac>();
		try {
			JSONArray controllersJsonArray = jsonObj.getJSONArray("controllers");
			channelsDataOfChannelsGroups = JsonControllersHelper.getChannelsGroupData(controllersJsonArray);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsDataOfChannelsGroups() Exception = " + e);
		}
		return channelsDataOfChannelsGroups;
	}
	
	/**
	 * A missing "commands" array, as in the per-file export format, throws JSONException to the
	 * caller.
	 */
	public static LinkedHashSet<ChannelCommand_v2> getCommands(JSONObject jsonObj) throws JSONException {
		LinkedHashSet<ChannelCommand_v2> commands = new LinkedHashSet<ChannelCommand_v2>();
		JSONArray commandsJsonArray = jsonObj.getJSONArray("commands");
		commands = JsonCommandsHelper.getCommandsFromJsonArray(commandsJsonArray);
		return commands;
	}
	
	// получаем все идентификаторы голосового управления для каждой системы
	// ключ в результате - ключ системы
	// значение - список идентификаторов
	public static LinkedHashMap<String, LinkedHashSet<String>> getSystemsVoiceTagsFromJsonArray(JSONObject jsonObj) throws JSONException {
		LinkedHashMap<String, LinkedHashSet<String>> voiceTagsBySystemsKeys = new LinkedHashMap<String, LinkedHashSet<String>>();
		JSONArray systemsJsonArray = jsonObj.getJSONArray("systems");
		voiceTagsBySystemsKeys = JsonSystemsHelper.getSystemsVoiceTagsFromJsonArray(systemsJsonArray);
		return voiceTagsBySystemsKeys;
	}
	
	// получаем все идентификаторы голосового управления для каждого контроллера
	// ключ в результате - ключ контроллера
	// значение - список идентификаторов
	public static LinkedHashMap<String, LinkedHashSet<String>> getControllersVoiceTagsFromJsonArray(JSONObject jsonObj) throws JSONException {
		LinkedHashMap<String, LinkedHashSet<String>> voiceTagsByControllersKeys = new LinkedHashMap<String, LinkedHashSet<String>>();
		JSONArray controllersJsonArray = jsonObj.getJSONArray("controllers");
		voiceTagsByControllersKeys = JsonControllersHelper.getControllersVoiceTagsFromJsonArray(controllersJsonArray);
		return voiceTagsByControllersKeys;
	}
	
	// получаем все идентификаторы голосового управления для каждой группы каналов
	// ключ в результате - ключ группы
	// значение - список идентификаторов
	public static LinkedHashMap<String, LinkedHashSet<String>> getChannelsGroupsVoiceTagsFromJsonArray(JSONObject jsonObj) {
		LinkedHashMap<String, LinkedHashSet<String>> voiceTagsByChannelsGroupsKeys = new LinkedHashMap<String, LinkedHashSet<String>>();
		try {
			JSONArray channelsGroupsJsonArray = jsonObj.getJSONArray("channels_groups");
			voiceTagsByChannelsGroupsKeys = JsonChannelsGroupHelper.getVoiceTagsByGroupsKeysFromJsonArray(channelsGroupsJsonArray);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsGroupsVoiceTagsFromJsonArray() Exception = " + e);
		}
		return voiceTagsByChannelsGroupsKeys;
	}
	
	// получаем все идентификаторы голосового управления для каждого канала каждого контроллера
	// ключ в результате - контроллера
	// значение - список всех идентификаторов каналов этого контроллера
	
	public static LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> getControllersChannelsVoiceTagsFromJsonArray(JSONObject jsonObj) throws JSONException {
		LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> voiceTagsByControllerAndChannelKeys = new LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>>();
		JSONArray controllersJsonArray = jsonObj.getJSONArray("controllers");
		voiceTagsByControllerAndChannelKeys = JsonControllersHelper.getControllersChannelsVoiceTagsFromJsonArray(controllersJsonArray);
		
		return voiceTagsByControllerAndChannelKeys;
	}
	
	// получаем все идентификаторы голосового управления для каждого параметра каждого контроллера
	// ключ в результате - контроллера
	// значение - список всех идентификаторов параметров этого контроллера
	public static LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> getControllersParamsVoiceTagsFromJsonArray(JSONObject jsonObj) throws JSONException {
		LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> voiceTagsByControllerAndParamKeys = new LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>>();
		JSONArray controllersJsonArray = jsonObj.getJSONArray("controllers");
		voiceTagsByControllerAndParamKeys = JsonControllersHelper.getControllersParamsVoiceTagsFromJsonArray(controllersJsonArray);
		
		return voiceTagsByControllerAndParamKeys;
	}
	
	// получаем все идентификаторы голосового управления для каждой команды каждого контроллера
	// ключ в результате - контроллера
	// значение - список всех идентификаторов команд этого контроллера
	
	public static LinkedHashMap<String, Map<String, LinkedHashSet<String>>> getControllersCommandsVoiceTagsFromJsonArray(JSONObject jsonObj) throws JSONException {
		LinkedHashMap<String, Map<String, LinkedHashSet<String>>> voiceTagsByControllerAndCommandKeys = new LinkedHashMap<String, Map<String, LinkedHashSet<String>>>();
		JSONArray controllersJsonArray = jsonObj.getJSONArray("controllers");
		voiceTagsByControllerAndCommandKeys = JsonControllersHelper.getControllersCommandsVoiceTagsFromJsonArray(controllersJsonArray);
		
		return voiceTagsByControllerAndCommandKeys;
	}
	
	// получаем все идентификаторы голосового управления для каждой команды каждого канала каждого контроллера
	// ключ в результате - контроллера
	// значение - список всех идентификаторов каналов этого контроллера, а по ним - идентификаторы всех команд для этого канала.
	public static LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> getControllersChannelsCommandsVoiceTagsFromJsonArray(JSONObject jsonObj) throws JSONException {
		LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> voiceTagsByControllerAndChannelAndCommandKeys = new LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>>();
		JSONArray controllersJsonArray = jsonObj.getJSONArray("controllers");
		voiceTagsByControllerAndChannelAndCommandKeys = JsonControllersHelper.getControllersChannelsCommandsVoiceTagsFromJsonArray(controllersJsonArray);
		
		return voiceTagsByControllerAndChannelAndCommandKeys;
	}
	
	// получаем все идентификаторы голосового управления для каждой команды каждого параметра каждого контроллера
	// ключ в результате - контроллера
	// значение - список всех идентификаторов параметров этого контроллера, а по ним - идентификаторы всех команд для этого параметра.
	public static LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> getControllersParamsCommandsVoiceTagsFromJsonArray(JSONObject jsonObj) throws JSONException {
		LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> voiceTagsByControllerAndParamAndCommandKeys = new LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>>();
		JSONArray controllersJsonArray = jsonObj.getJSONArray("controllers");
		voiceTagsByControllerAndParamAndCommandKeys = JsonControllersHelper.getControllersParamsCommandsVoiceTagsFromJsonArray(controllersJsonArray);
		
		return voiceTagsByControllerAndParamAndCommandKeys;
	}
	
	// получаем все идентификаторы голосового управления для каждой группы
	// ключ в результате - ключ группы
	// значение - список идентификаторов
	public static LinkedHashMap<String, LinkedHashSet<String>> getControlGroupsVoiceTagsFromJsonArray(JSONObject jsonObj) throws JSONException {
		LinkedHashMap<String, LinkedHashSet<String>> voiceTagsByControlGroupsKeys = new LinkedHashMap<String, LinkedHashSet<String>>();
		JSONArray controlGroupsJsonArray = jsonObj.getJSONArray("control_groups");
		voiceTagsByControlGroupsKeys = JsonControlGroupHelper.getControlGroupsVoiceTagsFromJsonArray(controlGroupsJsonArray);
		return voiceTagsByControlGroupsKeys;
	}
	
	// получаем все идентификаторы голосового управления общих команд
	public static LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> getVoiceTagsOfAllCommonCommandsFromJson(JSONObject jsonObj) {
		LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> voiceTagsByCommandsCodes = 
				JsonChannelsCommandsHelper.getVoiceTagsOfAllCommonCommandsFromJson(jsonObj);
	
		return voiceTagsByCommandsCodes;
	}
	
	/**
	 * If "configs" is missing, or the helper throws JSONException, an empty map is returned
	 * without a log entry. Keys are system keys, and values are config bytes.
	 */
	public static LinkedHashMap<String, byte[]> getConfigsBytesBySystemsKeys(JSONObject jsonObj) {
		LinkedHashMap<String, byte[]> configsBySystemsKeys = new LinkedHashMap<String, byte[]>();
		try {
			JSONArray configsJsonArray = jsonObj.getJSONArray("configs");
			configsBySystemsKeys = JsonConfigHelper.getConfigsBySystemsKeys(configsJsonArray);
		}
		catch (JSONException jE) {
			
		}
		
		return configsBySystemsKeys;
	}
	
	/**
	 * Follows the same rule as getConfigsBytesBySystemsKeys: a missing "configs" array, or a
	 * JSONException from the helper, yields an empty map.
	 */
	public static LinkedHashMap<String, ArrayList<String>> getScenariosTitlesBySystemsKeys(JSONObject jsonObj) {
		LinkedHashMap<String, ArrayList<String>> scenariosTitlesBySystemsKeys = new LinkedHashMap<String, ArrayList<String>>();
		
		try {
			JSONArray configsJsonArray = jsonObj.getJSONArray("configs");
			scenariosTitlesBySystemsKeys = JsonConfigHelper.getScenariosTitlesBySystemsKeys(configsJsonArray);
		}
		catch (JSONException jE) {
			
		}
		
		return scenariosTitlesBySystemsKeys;
	}
	
	/**
	 * Reads the controller order stored for each system from the "systems" array; a missing array
	 * throws JSONException.
	 */
	public static Map<String, String> getControllersSequenceBySystemsKeys(JSONObject jsonObj) throws JSONException {
		Map<String, String> result = new HashMap<>();
		JSONArray systemsJsonArray = jsonObj.getJSONArray("systems");
		result = JsonSystemsHelper.getControllersSequencesBySystemsKeys(systemsJsonArray);
		return result;
	}
	
	/**
	 * Guard zones are read from the "controllers" array, so they come back only for controllers
	 * present in the input. A missing array throws.
	 */
	public static LinkedHashSet<GuardZone> getGuardZones(JSONObject jsonObj) throws JSONException {
		LinkedHashSet<GuardZone> result = new LinkedHashSet<>();
		JSONArray controllersJsonArray = jsonObj.getJSONArray("controllers");
		result = JsonControllersHelper.getGuardZones(controllersJsonArray);
		return result;
	}
	
	/**
	 * Tariffs are read from inside the system entries, where createJsonSystems writes them per
	 * system key. A missing array throws.
	 */
	public static LinkedHashSet<Tariff> getTariffs(JSONObject jsonObj) throws JSONException {
		LinkedHashSet<Tariff> result = new LinkedHashSet<>();
		JSONArray systemsJsonArray = jsonObj.getJSONArray("systems");
		result = JsonTariffsHelper.getTariffsFromSystemsJsonArray(systemsJsonArray);
		return result;
	}
	
	/**
	 * Scheduler days come from the same system entries; a missing "systems" array throws.
	 */
	public static LinkedHashSet<SchedulerDay> getSchedulerDays(JSONObject jsonObj) throws JSONException {
		LinkedHashSet<SchedulerDay> result = new LinkedHashSet<>();
		JSONArray systemsJsonArray = jsonObj.getJSONArray("systems");
		result = JsonSchedulerDaysHelper.getSchedulerDaysFromSystemsJsonArray(systemsJsonArray);
		return result;
	}
	
	/**
	 * Scheduler time zones come from the system entries like days and tariffs; a missing "systems"
	 * array throws.
	 */
	public static LinkedHashSet<SchedulerTimeZone> getSchedulerTimeZones(JSONObject jsonObj) throws JSONException {
		LinkedHashSet<SchedulerTimeZone> result = new LinkedHashSet<>();
		JSONArray systemsJsonArray = jsonObj.getJSONArray("systems");
		result = JsonSchedulerTimeZoneHelper.getSchedulerTimeZonesFromSystemsJsonArray(systemsJsonArray);
		return result;
	}
}
