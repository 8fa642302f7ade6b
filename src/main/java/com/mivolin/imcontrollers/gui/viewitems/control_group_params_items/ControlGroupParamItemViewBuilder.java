/*
 * Builds the rows a user picks from when setting up a control group, one ControlGroupParamItemView
 * per controllable unit found in a single controllers system. The public entry point picks a
 * builder by control-group type. Each builder resolves the system from its key and walks that
 * system's controllers or channel groups through the shared manager singletons. It turns each
 * usable channel or channel set into a list of universal channel keys, which is compared with the
 * group's existing item data to decide whether the row starts checked. An unknown system key gives
 * an empty list, and rows keep the iteration order of the sets they come from.
 */
package com.mivolin.imcontrollers.gui.viewitems.control_group_params_items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItemData_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay33Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Holds only static builders with no cached state, so every call reads the managers' current data
 * afresh.
 */
public class ControlGroupParamItemViewBuilder {


    /**
     * Returns the chosen builder's list, and Undefined means rows of every kind. A type with no
     * case here returns the empty list created first. A null cgType throws NullPointerException
     * from the switch on the enum.
     */
    public static ArrayList<ControlGroupParamItemView> buildByTypeByWholeSystem(Context context, LayoutInflater inflater, ViewGroup container, String systemKey, ControlGroupType cgType, ControlGroupParamItemViewListener listener, ArrayList<ControlGroupItemData_v2> cgItemsData) {

        ArrayList<ControlGroupParamItemView> result = new ArrayList<>();

        switch (cgType) {

            case Undefined: {
                result = buildAllTypeItemsByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData);
                break;
            }
            case RelayTrigger: {
                result = buildRelayTriggerOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData);
                break;
            }
            case RelayImpulse: {
                result = buildRelayImpulseOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData);
                break;
            }
            case RelayRollet: {
                result = buildRelayRolletOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData);
                break;
            }
            case RelayJalousie: {
                result = buildRelayJalousieOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData);
                break;
            }
            case RfSunny: {
                result = buildRfSunnyOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData);
                break;
            }
        }

        return result;
    }

    //region RELAY_TRIGGER
    private static ArrayList<ControlGroupParamItemView> buildRelayTriggerOnlyByWholeSystem(Context context, LayoutInflater inflater, ViewGroup container, String systemKey, ControlGroupParamItemViewListener listener, ArrayList<ControlGroupItemData_v2> cgItemsData) {
        ArrayList<ControlGroupParamItemView> result = new ArrayList<>();

        // An unknown system key yields an empty list, so callers get a list and never null from
        // this builder.
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {
            return result;
        }

        // The identifiers come as a LinkedHashSet, so rows follow its insertion order and no
        // controller is visited twice.
        LinkedHashSet<ControllerIdentifier> controllersOfSystem = ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system);

        for (ControllerIdentifier identifier : controllersOfSystem) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);
            LinkedHashSet<String> channelsKeys = ControllersHelper.getKeysOfIndependenceOutTriggerChannels(controller);

            for (String key : channelsKeys) {
                // A null key is skipped without a lookup, and so is a key that does not resolve to
                // a channel of this controller, so neither produces a row.
                Channel channel = key == null? null: ControllersHelper.getChannelByKey(controller, key);
                if (channel == null) {
                    continue;
                }

                // The helper's key is replaced by a universal key built from the controller and
                // the channel. The checked test below compares these universal keys with the
                // group's item data.
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

                // Wrapped in a new ArrayList because the singleton list is immutable and each row
                // receives its own mutable list.
                ArrayList<String> ownKeys = new ArrayList<>(Collections.<String>singletonList(channelKey));
                // The row starts checked when some existing item of the group has an equal key
                // list.
                boolean isCheck = isCheckedItemsContainsChannelsKeys(ownKeys, cgItemsData);

                // Relay rows pass a null channels group, and only RF rows carry one.
                ControlGroupParamItemView view = new ControlGroupParamItemView(context, inflater, container, systemKey, controller, ownKeys, listener, isCheck, null);

                result.add(view);

            }
        }

        return result;
    }
    //endregion

    //region RELAY_IMPULSE
    private static ArrayList<ControlGroupParamItemView> buildRelayImpulseOnlyByWholeSystem(Context context, LayoutInflater inflater, ViewGroup container, String systemKey, ControlGroupParamItemViewListener listener, ArrayList<ControlGroupItemData_v2> cgItemsData) {
        ArrayList<ControlGroupParamItemView> result = new ArrayList<>();

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {
            return result;
        }

        LinkedHashSet<ControllerIdentifier> controllersOfSystem = ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system);

        for (ControllerIdentifier identifier : controllersOfSystem) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);
            LinkedHashSet<String> channelsKeys = ControllersHelper.getKeysOfIndependenceOutImpulseChannels(controller);

            for (String key : channelsKeys) {
                Channel channel = key == null? null: ControllersHelper.getChannelByKey(controller, key);
                if (channel == null) {
                    continue;
                }

                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

                ArrayList<String> ownKeys = new ArrayList<>(Collections.<String>singletonList(channelKey));
                boolean isCheck = isCheckedItemsContainsChannelsKeys(ownKeys, cgItemsData);

                ControlGroupParamItemView view = new ControlGroupParamItemView(context, inflater, container, systemKey, controller, ownKeys, listener, isCheck, null);

                result.add(view);

            }
        }

        return result;
    }
    //endregion

    //region RELAY_ROLLET
    private static ArrayList<ControlGroupParamItemView> buildRelayRolletOnlyByWholeSystem(Context context, LayoutInflater inflater, ViewGroup container, String systemKey, ControlGroupParamItemViewListener listener, ArrayList<ControlGroupItemData_v2> cgItemsData) {
        ArrayList<ControlGroupParamItemView> result = new ArrayList<>();

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {
            return result;
        }

        LinkedHashSet<ControllerIdentifier> controllersOfSystem = ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system);
        for (ControllerIdentifier identifier : controllersOfSystem) {

            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);

            // Controllers missing from the manager are skipped before their parameters are read.
            if (controller == null) {
                continue;
            }

            boolean isRolletsController = ControllersParametersHelper.isRelayInRolletMode(controller);

            if (!isRolletsController) {
                continue;
            }

            // Channels are found by channel number, not by position in the list, and 0 is treated
            // as up and 1 as down.
            Channel chUp = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            Channel chDown = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            if (chUp == null || chDown == null) {
                continue;
            }

            String channelKeyUp = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chUp);
            String channelKeyDown = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chDown);

            // Builds a two-element key list with the up key first and the down key second, the
            // same order used wherever a two-channel row is made.
            ArrayList<String> ownKeys = new ArrayList<>(Arrays.asList(channelKeyUp, channelKeyDown));
            boolean isCheck = isCheckedItemsContainsChannelsKeys(ownKeys, cgItemsData);

            ControlGroupParamItemView view = new ControlGroupParamItemView(context, inflater, container, systemKey, controller, ownKeys, listener, isCheck, null);

            result.add(view);
        }

        return result;
    }
    //endregion

    //region RELAY_JALOUSIE
    private static ArrayList<ControlGroupParamItemView> buildRelayJalousieOnlyByWholeSystem(Context context, LayoutInflater inflater, ViewGroup container, String systemKey, ControlGroupParamItemViewListener listener, ArrayList<ControlGroupItemData_v2> cgItemsData) {
        ArrayList<ControlGroupParamItemView> result = new ArrayList<>();

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {
            return result;
        }

        LinkedHashSet<ControllerIdentifier> controllersOfSystem = ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system);
        for (ControllerIdentifier identifier : controllersOfSystem) {

            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);

            if (controller == null) {
                continue;
            }

            boolean isJalousiesController = ControllersParametersHelper.isRelayInJalousieMode(controller);

            if (!isJalousiesController) {
                continue;
            }

            Channel chUp = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            Channel chDown = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            if (chUp == null || chDown == null) {
                continue;
            }

            String channelKeyUp = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chUp);
            String channelKeyDown = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chDown);

            ArrayList<String> ownKeys = new ArrayList<>(Arrays.asList(channelKeyUp, channelKeyDown));
            boolean isCheck = isCheckedItemsContainsChannelsKeys(ownKeys, cgItemsData);

            ControlGroupParamItemView view = new ControlGroupParamItemView(context, inflater, container, systemKey, controller, ownKeys, listener, isCheck, null);

            result.add(view);
        }

        return result;
    }
    //endregion

    //region RF_SUNNYT 2.5D, RF_SUNNY_NEW, RF_SUNNY_BESTA
    private static ArrayList<ControlGroupParamItemView> buildRfSunnyOnlyByWholeSystem(Context context, LayoutInflater inflater, ViewGroup container, String systemKey, ControlGroupParamItemViewListener listener, ArrayList<ControlGroupItemData_v2> cgItemsData) {
        ArrayList<ControlGroupParamItemView> result = new ArrayList<>();

        result.addAll(buildRfSunnyT25DOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData));
        result.addAll(buildRfSunnyNewOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData));
        result.addAll(buildRfSunnyBestaOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData));

        return result;
    }
    /**
     * Gets the system's T25D channel groups and hands them to the shared RF row builder.
     */
    private static ArrayList<ControlGroupParamItemView> buildRfSunnyT25DOnlyByWholeSystem(Context context, LayoutInflater inflater, ViewGroup container, String systemKey, ControlGroupParamItemViewListener listener, ArrayList<ControlGroupItemData_v2> cgItemsData) {

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {
            return new ArrayList<>();
        }

        LinkedHashSet<ChannelsGroup> channelsGroups = ChannelsGroupsManager.getInstance().getChannelsGroupOfSystems_SunnyT25D(system);

        ArrayList<ControlGroupParamItemView> result = buildRfOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData, channelsGroups);

        return result;
    }
    /**
     * Does the same for the New family's channel groups.
     */
    private static ArrayList<ControlGroupParamItemView> buildRfSunnyNewOnlyByWholeSystem(Context context, LayoutInflater inflater, ViewGroup container, String systemKey, ControlGroupParamItemViewListener listener, ArrayList<ControlGroupItemData_v2> cgItemsData) {

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {
            return new ArrayList<>();
        }

        LinkedHashSet<ChannelsGroup> channelsGroups = ChannelsGroupsManager.getInstance().getChannelsGroupOfSystems_SunnyNew(system);

        ArrayList<ControlGroupParamItemView> result = buildRfOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData, channelsGroups);

        return result;
    }
    /**
     * Does the same for the Besta family's channel groups.
     */
    private static ArrayList<ControlGroupParamItemView> buildRfSunnyBestaOnlyByWholeSystem(Context context, LayoutInflater inflater, ViewGroup container, String systemKey, ControlGroupParamItemViewListener listener, ArrayList<ControlGroupItemData_v2> cgItemsData) {

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {
            return new ArrayList<>();
        }

        LinkedHashSet<ChannelsGroup> channelsGroups = ChannelsGroupsManager.getInstance().getChannelsGroupOfSystems_SunnyBesta(system);

        ArrayList<ControlGroupParamItemView> result = buildRfOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData, channelsGroups);

        return result;
    }
    /**
     * Builds one row per channel group from the group's first three channels, and channels past
     * the third never enter the row. The controller comes from the first channel's identifier, and
     * all three channel numbers are looked up on that one controller. Example: a group of four
     * channels gives one row keyed by its first, second and third entries.
     */
    private static ArrayList<ControlGroupParamItemView> buildRfOnlyByWholeSystem(Context context, LayoutInflater inflater, ViewGroup container, String systemKey, ControlGroupParamItemViewListener listener, ArrayList<ControlGroupItemData_v2> cgItemsData, LinkedHashSet<ChannelsGroup> channelsGroups) {
        ArrayList<ControlGroupParamItemView> result = new ArrayList<>();

        // The groups come as a LinkedHashSet, so each group appears at most once, in insertion
        // order.
        for (ChannelsGroup group: channelsGroups) {
            if (group == null || group.channels == null || group.channels.size() < 3) {
                continue;//an RF item needs at least three channels in its channels group
            }

            // iterator().next() reaches the same first entry that get(0) reads below, and only its
            // controller identifier is used here.
            ControllerIdentifier identifier = group.channels.iterator().next().controllerIdentifier;
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);
            if (controller == null) {
                continue;
            }

            // If any of the three channel numbers is missing on the controller, the whole group is
            // dropped rather than built into a shorter row.
            Channel ch_0 = controller.getChannel(group.channels.get(0).channelNumber);
            if (ch_0 == null) {
                continue;
            }
            Channel ch_1 = controller.getChannel(group.channels.get(1).channelNumber);
            if (ch_1 == null) {
                continue;
            }
            Channel ch_2 = controller.getChannel(group.channels.get(2).channelNumber);
            if (ch_2 == null) {
                continue;
            }

            String channelKeyUp = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch_0);
            String channelKeyDown = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch_1);
            String channelKeyStop = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch_2);

            // Three keys in group order, named up, down and stop here.
            ArrayList<String> ownKeys = new ArrayList<>(Arrays.asList(channelKeyUp, channelKeyDown, channelKeyStop));
            boolean isCheck = isCheckedItemsContainsChannelsKeys(ownKeys, cgItemsData);

            // The group itself is passed to the row, unlike relay rows, which pass null.
            ControlGroupParamItemView view = new ControlGroupParamItemView(context, inflater, container, systemKey, controller, ownKeys, listener, isCheck, group);

            result.add(view);

        }
        return result;
    }
    //endregion


    //region ALL
    private static ArrayList<ControlGroupParamItemView> buildAllTypeItemsByWholeSystem(Context context, LayoutInflater inflater, ViewGroup container, String systemKey, ControlGroupParamItemViewListener listener, ArrayList<ControlGroupItemData_v2> cgItemsData) {
        ArrayList<ControlGroupParamItemView> result = new ArrayList<>();

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (system == null) {
            return result;
        }

        LinkedHashSet<ControllerIdentifier> controllersOfSystem = ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(system);
        for (ControllerIdentifier identifier : controllersOfSystem) {
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);
            if (controller == null) {
                continue;
            }

            boolean isRolletsController = ControllersParametersHelper.isRelayInRolletMode(controller);
            // Jalousie mode is checked only when rollet mode is false, so a controller that
            // reports both is counted once, as the rollet/jalousie kind.
            boolean isJalousiesController = !isRolletsController && ControllersParametersHelper.isRelayInJalousieMode(controller);

            // A controller in neither mode adds its trigger rows and then its impulse rows, built
            // as in the single-type builders.
            if (!isRolletsController && !isJalousiesController) {//this is relays


                //region TRIGGER
                LinkedHashSet<String> channelsKeys_trigger = ControllersHelper.getKeysOfIndependenceOutTriggerChannels(controller);

                for (String key : channelsKeys_trigger) {
                    Channel channel = key == null? null: ControllersHelper.getChannelByKey(controller, key);
                    if (channel == null) {
                        continue;
                    }

                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

                    ArrayList<String> ownKeys = new ArrayList<>(Collections.<String>singletonList(channelKey));
                    boolean isCheck = isCheckedItemsContainsChannelsKeys(ownKeys, cgItemsData);

                    ControlGroupParamItemView view = new ControlGroupParamItemView(context, inflater, container, systemKey, controller, ownKeys, listener, isCheck, null);

                    result.add(view);

                }
                //endregion


                //region IMPULSE
                LinkedHashSet<String> channelsKeys_impulse = ControllersHelper.getKeysOfIndependenceOutImpulseChannels(controller);

                for (String key : channelsKeys_impulse) {
                    Channel channel = key == null? null: ControllersHelper.getChannelByKey(controller, key);
                    if (channel == null) {
                        continue;
                    }

                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

                    ArrayList<String> ownKeys = new ArrayList<>(Collections.<String>singletonList(channelKey));
                    boolean isCheck = isCheckedItemsContainsChannelsKeys(ownKeys, cgItemsData);

                    ControlGroupParamItemView view = new ControlGroupParamItemView(context, inflater, container, systemKey, controller, ownKeys, listener, isCheck, null);

                    result.add(view);

                }
                //endregion

            } else {//this is rollets/jalousies

                // Unlike the rollet-only builder, a missing channel 0 or 1 only skips this row,
                // and the controller still reaches the Relay133 check below.
                Channel chUp = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                Channel chDown = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
                if (chUp != null && chDown != null) {

                    String channelKeyUp = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chUp);
                    String channelKeyDown = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chDown);

                    ArrayList<String> ownKeys = new ArrayList<>(Arrays.asList(channelKeyUp, channelKeyDown));
                    boolean isCheck = isCheckedItemsContainsChannelsKeys(ownKeys, cgItemsData);

                    ControlGroupParamItemView view = new ControlGroupParamItemView(context, inflater, container, systemKey, controller, ownKeys, listener, isCheck, null);

                    result.add(view);
                }
            }


            // This check runs for every controller, whichever branch above was taken.
            boolean isRelay33 = ControllersHelper.isRelay133(controller);
            //Relay 33 in rollet or jalousie mode also has independent channels, usable as trigger and impulse
            boolean isRelay33RolHasNotPainter = isRelay33 && (Relay33Helper.isRolletMode(controller) || Relay33Helper.isJalousieMode(controller));

            // These modes come from Relay33Helper, not from the relay parameters tested above, so
            // this test is independent of the earlier branch.
            if (isRelay33RolHasNotPainter) {

                //region TRIGGER
                LinkedHashSet<String> channelsKeys = ControllersHelper.getKeysOfIndependenceOutTriggerChannels(controller);

                // Uses the same trigger loop as the relay branch, so a Relay133 controller here
                // gets these single-channel rows as well as its two-channel row, if that row was
                // built.
                for (String key : channelsKeys) {
                    Channel channel = key == null? null: ControllersHelper.getChannelByKey(controller, key);
                    if (channel == null) {
                        continue;
                    }

                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

                    ArrayList<String> ownKeys = new ArrayList<>(Collections.<String>singletonList(channelKey));
                    boolean isCheck = isCheckedItemsContainsChannelsKeys(ownKeys, cgItemsData);

                    ControlGroupParamItemView view = new ControlGroupParamItemView(context, inflater, container, systemKey, controller, ownKeys, listener, isCheck, null);

                    result.add(view);

                }
                //endregion

                //region IMPULSE
                LinkedHashSet<String> channelsKeys_impulse = ControllersHelper.getKeysOfIndependenceOutImpulseChannels(controller);

                // Uses the same impulse loop, adding single-key rows after this controller's
                // trigger rows.
                for (String key : channelsKeys_impulse) {
                    Channel channel = key == null? null: ControllersHelper.getChannelByKey(controller, key);
                    if (channel == null) {
                        continue;
                    }

                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

                    ArrayList<String> ownKeys = new ArrayList<>(Collections.<String>singletonList(channelKey));
                    boolean isCheck = isCheckedItemsContainsChannelsKeys(ownKeys, cgItemsData);

                    ControlGroupParamItemView view = new ControlGroupParamItemView(context, inflater, container, systemKey, controller, ownKeys, listener, isCheck, null);

                    result.add(view);

                }

                //endregion
            }
        }

        // Only T25D groups are appended here. The New and Besta groups that the RfSunny builder
        // adds are not part of this list.
        ArrayList<ControlGroupParamItemView> result_rfSunnyT25D = buildRfSunnyT25DOnlyByWholeSystem(context, inflater, container, systemKey, listener, cgItemsData);
        result.addAll(result_rfSunnyT25D);

        return result;
    }
    //endregion


    private static boolean isCheckedItemsContainsChannelsKeys(ArrayList<String> channelsKeys, ArrayList<ControlGroupItemData_v2> cgItemsData) {
        for (ControlGroupItemData_v2 cgItemData: cgItemsData) {
            if (cgItemData.isChannelsKeysEquals(channelsKeys)) {
                return true;
            }
        }
        return false;
    }

}
