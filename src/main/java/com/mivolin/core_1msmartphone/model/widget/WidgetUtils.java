/*
 * Provides static helpers for widgets: request codes for PendingIntents, and ordered maps from
 * entity key to display title for each widget kind. Each title map looks up the system by key and
 * returns an empty map if it is unknown. Otherwise it adds per-controller entries (channels from
 * ControllersHelper, or controllers in rollet mode), followed by control groups of the matching
 * type. The maps are LinkedHashMaps, so callers see entries in the order they were added.
 */
package com.mivolin.core_1msmartphone.model.widget;

import androidx.annotation.NonNull;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersLabelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class WidgetUtils {

    //formula for calculating hash code in a String class
    //s[0]*31^(n–1) + s[1]*31^(n–2) + ... + s[n-1]

    public static int createUniqueRequestCodeForPendingIntent(int widgetId, @NonNull String entityKey) {

        //формирование числа на основе entityKey
        char[] val = new char[entityKey.length()];
        // Hashes the entity key's chars with seed 17 rather than String.hashCode's 0, so h is not
        // entityKey.hashCode(); int arithmetic wraps silently on overflow.
        entityKey.getChars(0, entityKey.length(), val, 0);
        int h = 17;
        for (char c : val) {
            h = 31 * h + c;
        }

        // Mixes in widgetId and the low 32 bits of the current time, each multiplied by 31.
        // Example: entityKey "a" (char 97) gives h = 31*17+97 = 624, and widgetId 5 then
        // contributes 624*31 + 5*31 = 19499 before the time term. Because of the time term, the
        // same inputs give a different code in a different millisecond.
        return h * 31 + widgetId * 31 + (int)System.currentTimeMillis() * 31;
    }

    /**
     * Same scheme, but the command key's chars are folded into the same running hash after the
     * entity key's. The hash therefore equals that of the two keys concatenated, so ("ab","c") and
     * ("a","bc") give the same h.
     */
    public static int createUniqueRequestCodeForPendingIntent(int widgetId, @NonNull String entityKey, @NonNull String commandKey) {

        //формирование числа на основе entityKey
        char[] val = new char[entityKey.length()];
        entityKey.getChars(0, entityKey.length(), val, 0);
        int h = 17;
        for (char c : val) {
            h = 31 * h + c;
        }

        //формирование числа на основе commandKey
        val = new char[commandKey.length()];
        commandKey.getChars(0, commandKey.length(), val, 0);
        for (char c : val) {
            h = 31 * h + c;
        }

        // With both keys empty, h stays 17, so the result is 527 + widgetId*31 plus the time term.
        h = h * 31 + widgetId * 31 + (int)System.currentTimeMillis() * 31;
        return h;
    }

    /**
     * Titles for trigger entities: trigger output channels of the system's controllers, then
     * RelayTrigger control groups; an unknown systemKey gives an empty map.
     */
    public static LinkedHashMap<String, String> createEntitiesTitlesByKeys_Trigger(String systemKey) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null)
            return result;

        result.putAll(createEntitiesTitlesByKeys_Trigger_Channels(system));
        // Groups are added after channels. A group key equal to a channel key would overwrite that
        // title but keep the channel's position, since LinkedHashMap keeps first-insertion order
        // on re-put.
        result.putAll(createEntitiesTitlesByKeys_Trigger_ControlGroups(systemKey));

        return result;
    }

    /* Независимые триггерные каналы расположенные в контроллерах */
    private static LinkedHashMap<String, String> createEntitiesTitlesByKeys_Trigger_Channels(@NonNull ControllersSystem_v2 system) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (ControllerIdentifier controllerIdentifier : ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system)) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

            LinkedHashSet<String> channelKeys = ControllersHelper.getKeysOfIndependenceOutTriggerChannels(controller);
            for (String channelKey : channelKeys) {
                // Null keys and keys with no matching channel on this controller are skipped, so
                // only resolvable channels get entries.
                Channel channel = channelKey == null ? null : ControllersHelper.getChannelByKey(controller, channelKey);
                if (channel == null)
                    continue;
                // The key is a universal channel key built from controller and channel; the title
                // is the channel label.
                result.put(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel),
                        ControllersLabelsHelper.createChannelLabel(controller, channel));
            }
        }
        return result;
    }

    /* Триггерные контрольные группы */
    private static LinkedHashMap<String, String> createEntitiesTitlesByKeys_Trigger_ControlGroups(@NonNull String systemKey) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        // The localized group prefix is read once per call and combined with each group name.
        String groupPrefix = AppCore.getContext().getString(R.string.group);
        for (ControlGroup_v2 group : ControlGroupManager.getInstance().getGroupsOfSystem(systemKey)) {
            // Only RelayTrigger groups are kept, keyed by the group's own key.
            if (group.getType() == ControlGroupType.RelayTrigger) {
                result.put(group.getKey(),
                        ControllersLabelsHelper.createEntityLabelWithoutChannelsGroup(groupPrefix, group.getName()));
            }
        }
        return result;
    }

    /* ENTITY_IMPULSE */
    public static LinkedHashMap<String, String> createEntitiesTitlesByKeys_Impulse(String systemKey) {
        // Same structure as the trigger map, but for impulse output channels and RelayImpulse
        // groups.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null)
            return result;

        result.putAll(createEntitiesTitlesByKeys_Impulse_Channels(system));
        result.putAll(createEntitiesTitlesByKeys_Impulse_ControlGroups(systemKey));

        return result;
    }

    /* Независимые импульсные каналы расположенные в контроллерах */
    private static LinkedHashMap<String, String> createEntitiesTitlesByKeys_Impulse_Channels(ControllersSystem_v2 system) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (ControllerIdentifier controllerIdentifier : ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system)) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

            LinkedHashSet<String> channelKeys = ControllersHelper.getKeysOfIndependenceOutImpulseChannels(controller);
            for (String channelKey : channelKeys) {
                Channel channel = channelKey == null ? null : ControllersHelper.getChannelByKey(controller, channelKey);
                if (channel == null)
                    continue;
                result.put(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel),
                        ControllersLabelsHelper.createChannelLabel(controller, channel));
            }
        }
        return result;
    }

    /* Импульсные контрольные группы */
    private static LinkedHashMap<String, String> createEntitiesTitlesByKeys_Impulse_ControlGroups(@NonNull String systemKey) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        String groupPrefix = AppCore.getContext().getString(R.string.group);
        for (ControlGroup_v2 group : ControlGroupManager.getInstance().getGroupsOfSystem(systemKey)) {
            // Only RelayImpulse groups qualify.
            if (group.getType() == ControlGroupType.RelayImpulse) {
                result.put(group.getKey(),
                        ControllersLabelsHelper.createEntityLabelWithoutChannelsGroup(groupPrefix, group.getName()));
            }
        }
        return result;
    }

    /* ENTITY_ROLLET */
    public static LinkedHashMap<String, String> createEntitiesTitlesByKeys_Rollet(String systemKey) {
        // For rollet entities the per-controller entries are whole controllers rather than
        // channels; RelayRollet groups follow them.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null)
            return result;

        result.putAll(createEntitiesTitlesByKeys_Rollet_Devices(system));
        result.putAll(createEntitiesTitlesByKeys_Rollet_ControlGroups(systemKey));

        return result;
    }

    /* 1vs3 в контроллерах */
    private static LinkedHashMap<String, String> createEntitiesTitlesByKeys_Rollet_Devices(ControllersSystem_v2 system) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (ControllerIdentifier controllerIdentifier : ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system)) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
            // Skips identifiers that resolve to no controller and controllers whose relay is not
            // in rollet mode.
            if (controller == null || !ControllersParametersHelper.isRelayInRolletMode(controller))
                continue;
            // Keyed by a controller-level universal key and titled with the controller alias.
            result.put(UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller),
                    controller.getAlias());
        }
        return result;
    }

    /* 1vs3 контрольные группы */
    private static LinkedHashMap<String, String> createEntitiesTitlesByKeys_Rollet_ControlGroups(@NonNull String systemKey) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        String groupPrefix = AppCore.getContext().getString(R.string.group);
        for (ControlGroup_v2 group : ControlGroupManager.getInstance().getGroupsOfSystem(systemKey)) {
            // Only RelayRollet groups qualify.
            if (group.getType() == ControlGroupType.RelayRollet) {
                result.put(group.getKey(),
                        ControllersLabelsHelper.createEntityLabelWithoutChannelsGroup(groupPrefix, group.getName()));
            }
        }
        return result;
    }

}
