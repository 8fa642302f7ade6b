/*
 * Lists the kinds of channel commands, each bound to a display name taken from string resources:
 * actions for an output device, states it reports, control settings and sensor states. Callers
 * resolve a constant in one of two ways. getTypeByKey matches the constant's declared name, and
 * getTypeByName matches the display text. Both return null when nothing matches.
 */
package com.mivolin.core_1msmartphone.model.channels.commands;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;

public enum ChannelCommandType implements Serializable {
	/**
	 * Fallback type: ChannelCommand_v2 substitutes it for a null type, and
	 * ChannelCommandsHelper.getChannelCommandTypeByKey returns it for an unknown key.
	 */
	Undefined(R.string.undefined),

	// команды на исполнительном устройстве
	OutOn(R.string.controllers_but_on),
	OutOff(R.string.controllers_but_off),
	OutStop(R.string.controllers_but_stop),
	OutPartOpen(R.string.controllers_but_part_open),
	OutOpen(R.string.controllers_but_open),
	OutClose(R.string.controllers_but_close),
	OutLift(R.string.controllers_but_lift),
	OutLower(R.string.controllers_but_lower),
	OutTurnUp(R.string.controllers_but_turn_up),
	OutTurnDown(R.string.controllers_but_turn_down),
	OutComfort(R.string.controllers_but_comfort),
	OutSetValue(R.string.controllers_set_value),
	OutSetVariant(R.string.controllers_set_variant),
	OutWait(R.string.controllers_set_wait),

	// параметры состояния исполнительного устройства
	InActive(R.string.controllers_state_active),
	InInactive(R.string.controllers_state_inactive),
	InValue(R.string.controllers_state_value),
	OutClosing(R.string.controllers_state_closing),
	OutInterstitial(R.string.controllers_state_interstitial),
	OutOpening(R.string.controllers_state_opening),

	// параметры настройки контрола
	SetParamAuto(R.string.controllers_channel_mode_auto),
	SetParamManual(R.string.controllers_channel_mode_manual),
	SetParamCold(R.string.controllers_channel_mode_cold),
	SetParamWarm(R.string.controllers_channel_mode_warm),

	// состояния датчиков
	InOpen(R.string.controllers_but_open),
	InClose(R.string.controllers_but_close),
    InClosing(R.string.controllers_state_closing),
    InOpening(R.string.controllers_state_opening),
	InStop(R.string.controllers_but_stop),


	DiscreteInverse(R.string.command_discrete_inverse)
	;

	private String name;

	/**
	 * The text is resolved once, when the enum class is initialised. The context from
	 * AppCore.getContext() must therefore be ready before any constant is first used, and later
	 * locale changes do not update it.
	 */
	ChannelCommandType(int nameID) {
		name = AppCore.getContext().getResources().getString(nameID);
	}

	public String getName() {
		return name;
	}


	/**
	 * Display names are not unique: OutOpen and InOpen share one resource, as do OutStop and
	 * InStop. The first declared constant wins, so the controllers_but_open text yields OutOpen
	 * and never InOpen. A null name matches nothing and gives null.
	 */
	public static ChannelCommandType getTypeByName(String name) {
		ChannelCommandType[] types =  ChannelCommandType.values();

		for (ChannelCommandType type: types) {
			if (type.getName().equals(name)) return type;
		}

		return null;
	}

	/**
	 * toString is not overridden, so it returns the declared constant name. The match is
	 * case-sensitive: "OutOn" gives OutOn, "outon" or null gives null.
	 */
	public static ChannelCommandType getTypeByKey(String key) {
		ChannelCommandType[] types =  ChannelCommandType.values();

		for (ChannelCommandType type: types) {
			if (type.toString().equals(key)) return type;
		}

		return null;
	}

}
