/*
 * Enumerates the kinds of channel commands and states, each with a display name read from an
 * Android string resource when the enum is first initialized. Lookups go two ways. getTypeByKey
 * matches the constant's identifier, which is the same in every language. getTypeByName matches
 * the localized text captured at initialization. The context from App must be available before any
 * constant is first used, because every constructor reads resources through it.
 */
package com.mivolin.imcontrollers.model.channels.commands;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.io.Serializable;

public enum ChannelCommandType implements Serializable {
    /**
     * Several constants share one resource, such as OutOpen and InOpen, which both use
     * controllers_but_open. Their names are therefore equal, and getTypeByName cannot tell them
     * apart.
     */
    Undefined(R.string.undefined),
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
    InActive(R.string.controllers_state_active),
    InInactive(R.string.controllers_state_inactive),
    InValue(R.string.controllers_state_value),
    OutClosing(R.string.controllers_state_closing),
    OutInterstitial(R.string.controllers_state_interstitial),
    OutOpening(R.string.controllers_state_opening),
    SetParamAuto(R.string.controllers_channel_mode_auto),
    SetParamManual(R.string.controllers_channel_mode_manual),
    SetParamCold(R.string.controllers_channel_mode_cold),
    SetParamWarm(R.string.controllers_channel_mode_warm),
    InOpen(R.string.controllers_but_open),
    InClose(R.string.controllers_but_close),
    InClosing(R.string.controllers_state_closing),
    InOpening(R.string.controllers_state_opening),
    InStop(R.string.controllers_but_stop),
    DiscreteInverse(R.string.command_discrete_inverse);

    /**
     * Set once per constant during class initialization, so it keeps the text of the locale active
     * at that moment and does not follow later locale changes.
     */
    private String name;

    /**
     * Runs once for each constant, in declaration order, while the enum class initializes.
     */
    ChannelCommandType(int resourceForName) {
        this.name = App.getContext().getResources().getString(resourceForName);
    }

    /**
     * Returns the first constant in declaration order whose localized name equals the argument, or
     * null when none does. For the text shared by OutOpen and InOpen it always yields OutOpen, and
     * a null argument matches nothing.
     */
    public static ChannelCommandType getTypeByName(String nameOfCkannelCommandType) {
        for (ChannelCommandType currentType : ChannelCommandType.values()) {
            if (currentType.getName().equals(nameOfCkannelCommandType)) {
                return currentType;
            }
        }
        return null;
    }

    /**
     * Matches toString(), which this enum does not override, so the key is the constant
     * identifier, such as "OutSetValue". The comparison is case-sensitive, and unknown or null
     * keys give null.
     */
    public static ChannelCommandType getTypeByKey(String keyOfCkannelCommandType) {
        for (ChannelCommandType currentType : ChannelCommandType.values()) {
            if (currentType.toString().equals(keyOfCkannelCommandType)) {
                return currentType;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
