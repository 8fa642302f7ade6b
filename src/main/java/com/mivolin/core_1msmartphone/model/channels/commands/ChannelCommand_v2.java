/*
 * Holds one command of a channel: its type, an editable alias, the system, channel and command
 * keys, and the permissions, value and code numbers. Both constructors replace a null type with
 * Undefined and null keys with "", and start the alias as the type's display name. They also set
 * permissions to -1 and value and code to 0. The first constructor derives the command key through
 * UniversalKeyHelper_ControllerIdentifier, in control-group or channel form. The second stores a
 * key that is already built. Setters assign as given without the null replacement, and equals and
 * hashCode stay Object identity.
 */
package com.mivolin.core_1msmartphone.model.channels.commands;

import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.io.Serializable;

public class ChannelCommand_v2 implements Serializable {

	// строго только типы
	private ChannelCommandType type;

	// алиас команды, по умолчанию - имя типа
	private String alias;

	/**
	 * ChannelCommandsHelper filters compare this field with String.equals. A null set through
	 * setSystemKey is not replaced with "".
	 */
	private String systemKey;
	private String channelKey;

	// уникальный ключ команды,
	// состоит из ключа контроллера и информации о команде
	//     см класс UniversalKeyHelper_ControllerIdentifier
	private String key;

	private int permissions;

	private int value;
	private int code;

	public ChannelCommand_v2(ChannelCommandType type, String systemKey, String channelKey, boolean isControlGroupChannel) {
		this.type = (type == null) ? ChannelCommandType.Undefined : type;
		this.systemKey = (systemKey == null) ? "" : systemKey;
		this.channelKey = (channelKey == null) ? "" : channelKey;

		// Taken from the normalised type, so a null type argument yields Undefined's display name.
		this.alias = this.type.getName();

		this.permissions = -1;
		this.value = 0;
		this.code = 0;

		// ключ строится по исходным аргументам
		this.key = (isControlGroupChannel)
				   ? UniversalKeyHelper_ControllerIdentifier.createKeyForControlGroupCommand(channelKey, type)
				   : UniversalKeyHelper_ControllerIdentifier.createKeyForChannelCommand(channelKey, type);
	}

	/**
	 * Stores theKey unchanged instead of deriving it.
	 * ChannelCommandsHelper.cloneCommandWithNewCommandKeyAndChannelKey relies on this to give a
	 * copy an arbitrary key.
	 */
	public ChannelCommand_v2(String theKey, ChannelCommandType type, String systemKey, String channelKey) {
		if (type == null) type = ChannelCommandType.Undefined;
		if (systemKey == null) systemKey = "";
		if (channelKey == null) channelKey = "";
		if (theKey == null) theKey = "";

		this.type = type;
		this.systemKey = systemKey;
		this.channelKey = channelKey;
		this.key = theKey;

		this.alias = type.getName();

		this.permissions = -1;
		this.value = 0;
		this.code = 0;
	}

	public ChannelCommandType getType() {
		return type;
	}

	public String getAlias() {
		return this.alias;
	}

	/**
	 * Always the type's display name; unlike getAlias, it ignores setAlias.
	 */
	public String getName() {
		return this.type.getName();
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getSystemKey() {
		return systemKey;
	}

	public void setSystemKey(String systemKey) {
		this.systemKey = systemKey;
	}

	public String getChannelKey() {
		return channelKey;
	}

	public void setChannelKey(String channelKey) {
		this.channelKey = channelKey;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getPermissions() {
		return permissions;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
