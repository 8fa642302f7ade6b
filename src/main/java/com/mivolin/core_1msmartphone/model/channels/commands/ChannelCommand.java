package com.mivolin.core_1msmartphone.model.channels.commands;

import java.io.Serializable;

/**
 * A command of the first format (v1): it names its system and channel by numeric ids. Such
 * commands are only read back from old databases and converted to ChannelCommand_v2.
 */
public class ChannelCommand implements Serializable {

	private int id;
	private int systemId;
	private int channelId;

	private ChannelCommandType type;

	// алиас команды, по умолчанию - имя типа
	private String alias;

	private int permissions;

	private int value;
	private int code;

	public ChannelCommand(int id, ChannelCommandType type, int systemId, int channelId) {
		this.id = id;
		this.type = (type == null) ? ChannelCommandType.Undefined : type;
		this.systemId = systemId;
		this.channelId = channelId;
		this.alias = this.type.getName();
		this.permissions = -1;
		this.value = 0;
		this.code = 0;
	}

	public int getId() {
		return id;
	}

	public int getSystemId() {
		return systemId;
	}

	public int getChannelId() {
		return channelId;
	}

	public ChannelCommandType getType() {
		return type;
	}

	public String getAlias() {
		return alias;
	}

	public int getPermissions() {
		return permissions;
	}

	public int getValue() {
		return value;
	}

	public int getCode() {
		return code;
	}
}
