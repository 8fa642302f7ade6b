package com.mivolin.imcontrollers.model.channels;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ChannelState - class to present the channel's state.
 * One enum type has: Enum identifier & title (String).
 */

public enum ChannelState implements Serializable {
    Undefined(R.string.undefined),

    //Channel States for showing at controlling
    OutOn(R.string.channel_state_on),
    OutOff(R.string.channel_state_off),
    OutSetValue(R.string.channel_state_set_value),
    OutSetVariant(R.string.channel_state_set_variant),
    OutOpen(R.string.channel_state_open),
    OutOpening(R.string.channel_state_opening),
    OutClose(R.string.channel_state_close),
    OutClosing(R.string.channel_state_closing),
    /**
     * Shares its string resource with InStopped, so both have the same title.
     */
    OutStopped(R.string.state_stopped),
    OutInterstitial(R.string.controllers_state_interstitial),

    //Sensor states for showing at monitoring
    InActive(R.string.channel_state_active),
    InInactive(R.string.channel_state_inactive),
    InValue(R.string.channel_state_value),
    InOpened(R.string.state_opened),
    InClosed(R.string.state_closed),
    InClosing(R.string.controllers_state_closing),
    InOpening(R.string.controllers_state_opening),
    InStopped(R.string.state_stopped);

    private String title;

    /**
     * Identifier (enum type) to describe Channel states
     * @param resTitleId - id of String which presents Channel state
     */

    private ChannelState(int resTitleId) {
        // The title is resolved once, when the enum is first loaded, through App.getContext(). The
        // context must exist before any ChannelState is touched, and a later language change does
        // not update titles.
        title = App.getContext().getResources().getString(resTitleId);
    }

    /**
     * getAllTypesTitles - static method to collect the titles of all Channel states
     * @return ArrayList String: titles
     */
    public static ArrayList<String> getAllTypesTitles() {
        // Titles come in declaration order, Undefined first. "Stopped" appears twice.
        ArrayList<String> typesTitles = new ArrayList<>();
        for (ChannelState state : ChannelState.values()) {
            typesTitles.add(state.getTitle());
        }
        return typesTitles;
    }

    /**
     * getTypeByKey - static method to convert String to the appropriate Channel state
     * @param key - String value for seeking
     * @return the appropriate Channel state or Undefined if not found
     */
    public static ChannelState getTypeByKey(String key) {
        for (ChannelState state : ChannelState.values()) {
            // The key is the constant name. A null or unknown key yields Undefined.
            if (state.getKey().equals(key)) {
                return state;
            }
        }
        // Unlike AppState.getState, a miss returns Undefined rather than null.
        return Undefined;
    }

    /**
     * getTypeByTitle - static method to convert String to the appropriate Channel state
     * @param title - String value for seeking
     * @return the appropriate Channel state or Undefined if not found
     */
    public static ChannelState getTypeByTitle(String title) {
        for (ChannelState state : ChannelState.values()) {
            // Titles are localized text, so matching depends on the language loaded at startup.
            // For a shared title the first declared state wins: OutStopped is returned, never
            // InStopped.
            if (state.getTitle().equals(title)) {
                return state;
            }
        }
        return Undefined;
    }

    /**
     * getTitle - returns the String which presents the Channel state
     * @return String which presents the Channel state
     */
    public String getTitle() {
        return title;
    }

    /**
     * getKey - returns the key (String) which presents the Channel state
     * @return String which presents the Channel state
     */
    public String getKey() {
        return toString();
    }
}
