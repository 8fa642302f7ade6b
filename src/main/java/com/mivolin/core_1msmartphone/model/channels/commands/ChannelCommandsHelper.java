/*
 * Filters and looks up channel commands in two forms. ChannelCommand is matched by integer system,
 * channel and command ids, and ChannelCommand_v2 by string system, channel and command keys. The
 * v2 input is either a flat collection or a map from ControllerIdentifier to that controller's
 * command set. Map overloads read a single entry when the controller is known, and otherwise scan
 * every entry, skipping null sets. Key parsing and building are delegated to
 * UniversalKeyHelper_ControllerIdentifier. Lookups return the first match, or null or "" when
 * none. Because ChannelCommand_v2 uses identity equality, result sets keep distinct objects even
 * when their keys coincide.
 */
package com.mivolin.core_1msmartphone.model.channels.commands;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ChannelCommandsHelper {

	private static final String TAG = "1m_" + ChannelCommandsHelper.class.getSimpleName();
	private static final String TAG_LOG = ChannelCommandsHelper.class.getSimpleName() + " ";


	//====================================================================================================
	// ===============================cluster===========================================================
	// ответы на запрос по нескольким контроллерам, несколько systemId
	// ответы на запрос по нескольким контроллерам, несколько systemKey

	public static Set<String> getKeysOfCommands(Collection<ChannelCommand_v2> commands) {
		// Commands sharing a key collapse into one entry. getVoiceTagsOfNeedfulCommandsOnly uses
		// this set as its membership test.
		Set<String> result = new HashSet<>();
		for (ChannelCommand_v2 command: commands) {
			result.add(command.getKey());
		}
		return result;
	}

	/**
	 * Several commands with the same id collapse into one entry.
	 */
	static Set<Integer> getCommandsIds(Collection<ChannelCommand> commands) {
		Set<Integer> result = new HashSet<>();
		for (ChannelCommand command: commands) {
			result.add(command.getId());
		}
		return result;
	}

	/**
	 * Both system overloads for ChannelCommand_v2 return a new set, leaving the input untouched.
	 */
	static Set<ChannelCommand> getCommandsOfSystem(Collection<ChannelCommand> commands, int systemId) {
		Set<ChannelCommand> result = new HashSet<>();
		for (ChannelCommand command: commands) {
			if (command.getSystemId() == systemId) {
				result.add(command);
			}
		}
		return result;
	}

	/**
	 * Matches on the systemKey field stored in each command. The map overload below instead reads
	 * the system key out of the command key.
	 */
	static Set<ChannelCommand_v2> getCommandsOfSystem(Collection<ChannelCommand_v2> commands, String systemKey) {
		Set<ChannelCommand_v2> result = new HashSet<>();
		for (ChannelCommand_v2 command: commands) {
			if (command.getSystemKey().equals(systemKey)) {
				result.add(command);
			}
		}
		return result;
	}

	/**
	 * The map key is a controller, not a system, so every controller entry must be scanned. A
	 * command is included when the system key parsed from its command key matches, even if its
	 * systemKey field was changed through setSystemKey.
	 */
	static Set<ChannelCommand_v2> getCommandsOfSystem(Map<ControllerIdentifier, Set<ChannelCommand_v2>> commands, String systemKey) {
		Set<ChannelCommand_v2> result = new HashSet<>();
		Collection<ControllerIdentifier> controllers = commands.keySet();
		for (ControllerIdentifier controller: controllers) {
			Set<ChannelCommand_v2> commandsOfController = commands.get(controller);
			if (commandsOfController == null) continue;
			for (ChannelCommand_v2 command : commandsOfController) {
				String systemKeyOfCommand =
						UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(command.getKey());
				if (systemKeyOfCommand.equals(systemKey)) {
					result.add(command);
				}
			}
		}
		return result;
	}


	// ==========================channel======================================

	public static Set<Integer> getCommandsIdsOfChannel(Collection<ChannelCommand> commands,
		   int systemId, int channelId) {
		// A command counts only when both its system id and its channel id match. The result holds
		// command ids, not commands.
		Set<Integer> commandsIds = new HashSet<>();

		for (ChannelCommand command: commands) {
			if (command.getSystemId() == systemId
					&& command.getChannelId() == channelId) {
				commandsIds.add(command.getId());
			}
		}

		return commandsIds;
	}

	public static Set<String> getCommandsKeysOfChannel(Collection<ChannelCommand_v2> commands,
		   String systemKey, String channelControllerIdentifierWithChannelNumberAsString) {
		// Parses the channel argument once into controller identifier and channel number. It then
		// parses each command's channel key the same way and requires both parts and the system
		// key to match. Only command keys are collected.
		Set<String> commandsKeys = new HashSet<>();

		ControllerIdentifier controllerIdentifier =
				UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(channelControllerIdentifierWithChannelNumberAsString);
		int channelNumber =
				UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelControllerIdentifierWithChannelNumberAsString);

		for (ChannelCommand_v2 command: commands) {
			ControllerIdentifier controllerIdentifierOfCommand =
					UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(command.getChannelKey());
			int channelNumberOfCommand =
					UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(command.getChannelKey());

			// Controller identity relies on ControllerIdentifier.equals, and the channel number on
			// int equality.
			if (controllerIdentifierOfCommand.equals(controllerIdentifier)
					&& channelNumberOfCommand == channelNumber
					&& systemKey.equals(command.getSystemKey())) {
				commandsKeys.add(command.getKey());
			}
		}

		return commandsKeys;
	}

	public static Set<ChannelCommand> getCommandsOfChannel(Collection<ChannelCommand> commands,
		   int systemId, int channelId) {
		// Same filter as getCommandsIdsOfChannel, but it returns the command objects.
		Set<ChannelCommand> commandsOfChannel = new HashSet<>();
		for (ChannelCommand command: commands) {
			if (command.getSystemId() == systemId
					&& command.getChannelId() == channelId) {
				commandsOfChannel.add(command);
			}
		}
		return commandsOfChannel;
	}


	// контроллер в channelControllerIdentifierWithChannelNumberAsString записывается с номером канала
	public static Set<ChannelCommand_v2> getCommandsOfChannel(Collection<ChannelCommand_v2> commands,
		   String systemKey, String channelControllerIdentifierWithChannelNumberAsString) {
		// Both the system key and the combined controller-with-channel part of the channel key
		// must match; see isCommandOfChannel.
		Set<ChannelCommand_v2> commandsOfChannel = new HashSet<>();
		for (ChannelCommand_v2 command: commands) {
			if (command.getSystemKey().equals(systemKey)
					&& isCommandOfChannel(channelControllerIdentifierWithChannelNumberAsString, command)) {
				commandsOfChannel.add(command);
			}
		}
		return commandsOfChannel;
	}

	// контроллер в channelControllerIdentifierWithChannelNumberAsString записывается с номером канала
	public static Set<ChannelCommand_v2> getCommandsOfChannel(
		   Map<ControllerIdentifier, Set<ChannelCommand_v2>> commands,
		   String systemKey, String channelControllerIdentifierWithChannelNumberAsString) {
		// Only the map entry for the controller parsed from the argument is searched. A command
		// filed under another controller is not found, even when its channel key matches.
		Set<ChannelCommand_v2> commandsOfChannel = new HashSet<>();

		ControllerIdentifier controllerIdentifier =
				UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(channelControllerIdentifierWithChannelNumberAsString);

		Collection<ChannelCommand_v2> commandsOfController = commands.get(controllerIdentifier);

		// A controller with no entry gives a fresh empty set instead of null.
		if (commandsOfController == null) return new HashSet<>();

		for (ChannelCommand_v2 command: commandsOfController) {
			if (command.getSystemKey().equals(systemKey)
					&& isCommandOfChannel(channelControllerIdentifierWithChannelNumberAsString, command)) {
				commandsOfChannel.add(command);
			}
		}
		return commandsOfChannel;
	}


	// ======================controller============================================

	static Set<ChannelCommand_v2> getCommandsOfController(Collection<ChannelCommand_v2> commands,
		   ControllerIdentifier controllerIdentifier) {
		// Matches by a substring test on the command key; see isCommandOfController.
		Set<ChannelCommand_v2> commandsOfController = new HashSet<>();
		for (ChannelCommand_v2 command: commands) {
			if (isCommandOfController(command, controllerIdentifier)) {
				commandsOfController.add(command);
			}
		}
		return commandsOfController;
	}

	static Set<ChannelCommand_v2> getCommandsOfController(
		    Map<ControllerIdentifier, Set<ChannelCommand_v2>> commands,
		    ControllerIdentifier controller) {
		// A present entry is returned by reference, so a caller that changes it changes the map.
		// An absent controller gets a new empty set that is not stored in the map.
		Set<ChannelCommand_v2> result = commands.get(controller);
		if (result == null) result = new HashSet<>();
		return result;
	}



	// ========================================dual==================================================

	private static boolean isCommandOfChannel(String channelControllerIdentifier, ChannelCommand_v2 command) {
		// Both strings pass through the same key helper before a plain string comparison. The
		// argument and the command's channel key therefore only need to agree on the extracted
		// controller-with-channel part.
		String commandControllerIdentifierWithChannelNumber =
				UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierWithChannelNumberFromChannelKeyAsString(channelControllerIdentifier);

		String transferedControllerIdentifierWithChannelNumber =
				UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierWithChannelNumberFromChannelKeyAsString(command.getChannelKey());

		return commandControllerIdentifierWithChannelNumber.equals(transferedControllerIdentifierWithChannelNumber);
	}


	// ========================================one==================================================

	static ChannelCommand_v2 getCommand(Collection<ChannelCommand_v2> commands,
				String systemKey, String key) {
		// Returns the first command whose system key and command key both match, or null.
		for (ChannelCommand_v2 command: commands) {
			if (command.getSystemKey().equals(systemKey)
					&& command.getKey().equals(key)) {
				return command;
			}
		}
		return null;
	}

	static ChannelCommand_v2 getCommand(Map<ControllerIdentifier, Set<ChannelCommand_v2>> commands,
		   String systemKey, String key) {

		// Scans every controller entry. If several entries hold a matching command, the map's
		// iteration order decides which one is returned.
		Collection<ControllerIdentifier> keys = commands.keySet();
		for (ControllerIdentifier identifier: keys) {
			Set<ChannelCommand_v2> commandsOfController = commands.get(identifier);
			if (commandsOfController == null) continue;

			for (ChannelCommand_v2 command : commandsOfController) {
				if (command.getSystemKey().equals(systemKey) && command.getKey().equals(key)) {
					return command;
				}
			}
		}

		return null;
	}


	/**
	 * Enum constants are compared by reference. The first command of the type in iteration order
	 * wins.
	 */
	public static ChannelCommand getCommandByType(Collection<ChannelCommand> commands, ChannelCommandType commandType) {
		for (ChannelCommand command: commands) {
			if (command.getType() == commandType) {
				return command;
			}
		}
		return null;
	}

	public static ChannelCommand_v2 getCommandByType_v2(
		    Collection<ChannelCommand_v2> commands, ChannelCommandType commandType) {
		// Unlike getCommandByType, a null collection or null type gives null instead of being
		// iterated.
		if (commands == null || commandType == null) return null;

		for (ChannelCommand_v2 command: commands) {
			if (command.getType() == commandType) {
				return command;
			}
		}

		return null;
	}

	public static ChannelCommand getCommandByKeyOfType(Collection<ChannelCommand> commands, String key) {
		// The key is a constant name: "OutOn" resolves to OutOn and then to the first command of
		// that type. An unknown key gives null without scanning.
		ChannelCommandType commandType = ChannelCommandType.getTypeByKey(key);
		return (commandType == null)? null : getCommandByType(commands, commandType);
	}

	public static ChannelCommand_v2 getCommandByKeyOfType_v2(
		     Collection<ChannelCommand_v2> commands, String key) {
		ChannelCommandType commandType = ChannelCommandType.getTypeByKey(key);
		return (commandType == null)? null : getCommandByType_v2(commands, commandType);
	}

	public static Map<Integer, Map<String, LinkedHashSet<String>>> getVoiceTagsOfAllCommonCommands() {
		// Only forwards to VoiceData; the shared voice tags are not filtered here.
		return VoiceData.getVoiceTagsOfAllCommonCommands();
	}

	public static ChannelCommandType getChannelCommandTypeByKey(String key) {
		// Same search as ChannelCommandType.getTypeByKey, but an unknown or null key gives
		// Undefined instead of null.
		ChannelCommandType[] channelCommandTypes = ChannelCommandType.values();
		for (ChannelCommandType type: channelCommandTypes) {
			if (type.toString().equals(key)) return type;
		}
		return ChannelCommandType.Undefined;
	}

	public static String getCommandNameByKey(String key) {
		// An unknown key gives "" rather than null.
		ChannelCommandType type = ChannelCommandType.getTypeByKey(key);
		return (type == null)? "" : type.getName();
	}

	public static String getCommandAliasByKeyOfType(Collection<ChannelCommand> commands, String key) {
		// The key is compared with the type's constant name. The alias of the first command of
		// that type is returned, or "" if none exists.
		for (ChannelCommand command: commands) {
			if (command.getType().toString().equals(key)) {
				return command.getAlias();
			}
		}
		return "";
	}

	public static String getCommandAliasByKeyOfType_v2(Collection<ChannelCommand_v2> commands, String type) {
		for (ChannelCommand_v2 command: commands) {
			if (command.getType().toString().equals(type)) {
				// A DiscreteInverse command always reports the resource text, so an alias set
				// through setAlias is ignored for it. Other types return their stored alias.
				if (command.getType() == ChannelCommandType.DiscreteInverse) {
					return AppCore.getContext().getString(R.string.command_discrete_inverse);
				} else {
					return command.getAlias();
				}
			}
		}
		return "";
	}

	/**
	 * Stops at the first command of the requested type.
	 */
	static boolean isCommandWithType(Collection<ChannelCommand> commands, ChannelCommandType commandType) {
		for (ChannelCommand command: commands) {
			if (command.getType() == commandType) {
				return true;
			}
		}
		return false;
	}

	static boolean isCommandWithType_v2(Collection<ChannelCommand_v2> commands, ChannelCommandType commandType) {
		for (ChannelCommand_v2 command: commands) {
			if (command.getType() == commandType) {
				return true;
			}
		}
		return false;
	}

	static LinkedHashSet<String> getKeysOfCommandsTypes(Collection<ChannelCommand> commands) {
		// LinkedHashSet keeps first-seen order and drops repeats. Commands of types OutOn, OutOff,
		// OutOn give ["OutOn", "OutOff"].
		LinkedHashSet<String> result = new LinkedHashSet<>();

		for (ChannelCommand command: commands) {
			result.add(command.getType().toString());
		}

		return result;
	}

	static LinkedHashSet<String> getKeysOfCommandsTypes_v2(Collection<ChannelCommand_v2> commands) {
		LinkedHashSet<String> result = new LinkedHashSet<>();

		for (ChannelCommand_v2 command: commands) {
			result.add(command.getType().toString());
		}

		return result;
	}

	public static LinkedHashSet<ChannelCommand_v2> getCommandsOfSystems(Collection<ChannelCommand_v2> commands, Collection<String> systemKeys) {
		// The outer loop runs over system keys, so results are ordered by systemKeys first and by
		// command order second. Null commands are skipped, and a repeated system key adds nothing
		// new.
		LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();

		for (String systemKey: systemKeys) {
			for (ChannelCommand_v2 command: commands) {
				if (command == null) continue;
				if (command.getSystemKey().equals(systemKey)) {
					result.add(command);
				}
			}
		}

		return result;
	}


	/*
	 * Формирует голосовые теги из указанного набора
	 * только по списку указанных команд
	 */
	public static LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> getVoiceTagsOfNeedfulCommandsOnly(
			LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> allVoiceTags,
			Collection<ChannelCommand_v2> commands) {
		// Codes keep their order from allVoiceTags, and a code appears only if one of its tag keys
		// equals a command key. The tag sets are the same objects as in allVoiceTags, not copies.
		// For example, {1: {"a", "b"}, 2: {"c"}} with command keys {"b"} gives {1: {"b"}}.
		LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> resultVoiceTags
				= new LinkedHashMap<>();

		Collection<String> keysOfCommands = ChannelCommandsHelper.getKeysOfCommands(commands);

		Collection<Integer> codes = allVoiceTags.keySet();
		for (Integer code: codes) {
			Map<String, LinkedHashSet<String>> existedVoiceTagsOfCode = allVoiceTags.get(code);
			Collection<String> existedVoiceTagsKeys = existedVoiceTagsOfCode.keySet();

			/*
			 * проходимся сразу по всем голосовым тегам
			 * (абстрагируясь от тегов именно группы)
			 */
			for (String key: existedVoiceTagsKeys) {
				// команда должна быть среди указанных
				if (!keysOfCommands.contains(key)) continue;

				// создаём набор тегов для кода, если его ещё нет
				if (resultVoiceTags.get(code) == null) {
					resultVoiceTags.put(code, new LinkedHashMap<String, LinkedHashSet<String>>());
				}

				Map<String, LinkedHashSet<String>> resultVoiceTagsOfCode = resultVoiceTags.get(code);
				resultVoiceTagsOfCode.put(key, existedVoiceTagsOfCode.get(key));
			}
		}

		return resultVoiceTags;
	}


	// ============================================================================

	static boolean isCommandOfController(ChannelCommand_v2 command, ControllerIdentifier controllerIdentifier) {
		// Builds the controller's key fragment without mode and MAC. A command matches whenever
		// this fragment occurs anywhere in its command key.
		String controllerKeyWithNewFormat =
				UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controllerIdentifier);
		return command.getKey().contains(controllerKeyWithNewFormat);
	}

	static void replaceCommandKeyByNewControllerIdentifier
		   (ChannelCommand_v2 command, ControllerIdentifier oldIdentifier, ControllerIdentifier newIdentifier) {
		// Rewrites the command key and the channel key together so the two stay consistent. The
		// command is changed in place. Its identity-based hashCode is unaffected, so sets already
		// holding it remain valid.
		String newKey =
				UniversalKeyHelper_ControllerIdentifier.replaceControllerIdentifierInKey(command.getKey(), oldIdentifier, newIdentifier);
		command.setKey(newKey);

		String newChannelKey =
				UniversalKeyHelper_ControllerIdentifier.replaceControllerIdentifierInKey(command.getChannelKey(), oldIdentifier, newIdentifier);
		command.setChannelKey(newChannelKey);
	}



	public static ChannelCommand_v2 cloneCommandWithNewCommandKeyAndChannelKey(ChannelCommand_v2 model, String commandKey, String channelKey) {
		// The four-argument constructor stores commandKey as given instead of rebuilding it. Type
		// and system key are reused, and alias, value, code and permissions are copied afterwards,
		// so the model's alias replaces the default type name.
		ChannelCommand_v2 command = new ChannelCommand_v2(commandKey, model.getType(), model.getSystemKey(), channelKey);
		command.setAlias(model.getAlias());
		command.setValue(model.getValue());
		command.setCode(model.getCode());
		command.setPermissions(model.getPermissions());
		return command;
	}


	// ================helper================================

	public static boolean isControllerCommand(String key) {
		// Key classification is left entirely to UniversalKeyHelper_ControllerIdentifier; this
		// predicate and the next two only forward to it.
		return UniversalKeyHelper_ControllerIdentifier.isKeyOfController(key);
	}

	public static boolean isControllerChannelCommand(String key) {
		return UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerChannel(key);
	}

	public static boolean isControllerParamCommand(String key) {
		return UniversalKeyHelper_ControllerIdentifier.isKeyOfControllerParam(key);
	}

}
