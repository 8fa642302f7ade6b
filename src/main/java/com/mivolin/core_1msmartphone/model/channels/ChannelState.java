/*
 * Channel states for outputs and inputs. Each constant reads its display title from a string
 * resource when the enum is initialised, so AppCore's context must be available at that point.
 * Lookups scan values() in declaration order, by key (the constant's name) or by title, and fall
 * back to Undefined when nothing matches.
 */
package com.mivolin.core_1msmartphone.model.channels;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;
import java.util.ArrayList;

public enum ChannelState implements Serializable {
    Undefined(R.string.undefined),
    OutOn(R.string.channel_state_on),
    OutOff(R.string.channel_state_off),
    OutSetValue(R.string.channel_state_set_value),
    OutSetVariant(R.string.channel_state_set_variant),
    OutOpen(R.string.channel_state_open),
    /**
     * OutStop shares OutOff's string and InStopped shares OutStopped's. A title lookup therefore
     * returns the earlier constant, OutOff or OutStopped.
     */
    OutStop(R.string.channel_state_off),
    OutOpening(R.string.channel_state_opening),
    OutClose(R.string.channel_state_close),
    OutClosing(R.string.channel_state_closing),
    OutStopped(R.string.state_stopped),
    OutInterstitial(R.string.controllers_state_interstitial),

    InActive(R.string.channel_state_active),
    InInactive(R.string.channel_state_inactive),
    InValue(R.string.channel_state_value),
    InOpened(R.string.state_opened),
    InClosed(R.string.state_closed),
    InClosing(R.string.controllers_state_closing),
    InOpening(R.string.controllers_state_opening),
    InStopped(R.string.state_stopped);

    private String title;

    ChannelState(int title) {
        // Runs once per constant during class initialisation, so titles stay as the resources
        // resolved them at that moment.
        this.title = AppCore.getContext().getResources().getString(title);
    }

    /**
     * Возвращает список всех значений в виде их title-ов
     */
    public static ArrayList<String> getAllTypesTitles() {
        // Follows declaration order, so a shared title appears once for each constant that uses
        // it.
        ArrayList<String> result = new ArrayList<>();
        for (ChannelState t : ChannelState.values()) {
            result.add(t.getTitle());
        }
        return result;
    }

    /**
     * Возвращает тип по его key-у.
     * @param key - key искомого тапа.
     */
    public static ChannelState getTypeByKey(String key) {
        for (ChannelState t : ChannelState.values()) {
            // getKey() is called on the constant, so a null key never matches and yields Undefined
            // instead of throwing.
            if (t.getKey().equals(key)) return t;
        }
        return Undefined;
    }

    /**
     * Возвращает тип по его title.
     * @param title - title искомого тапа.
     */
    public static ChannelState getTypeByTitle(String title) {
        for (ChannelState t : ChannelState.values()) {
            if (t.getTitle().equals(title)) return t;
        }
        return Undefined;
    }

    public String getTitle() {
        return title;
    }
    public String getKey() {
        return this.toString();
    }
}
