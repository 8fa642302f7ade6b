/*
 * Null-object implementation of the RF/IR controller helper interface, shared through one lazily
 * created instance that getInstance hands out. No method reads the parameter collections, the
 * controller or the channel numbers it is given. The mutators are empty bodies, and the queries
 * return neutral answers: zero counts, false, empty collections,
 * ChannelsHelper.CHANNEL_NUMBER_UNDEFINED or Integer.MIN_VALUE. Callers can therefore run their
 * usual channel and group logic against it and find nothing to add, activate or display.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers;

import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.channels.channels_group.ChannelsGroup;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class UndefinedRfIrControllerHelper implements ControllerHelperRfIrBase {

    /**
     * Holds the shared instance; it stays null until the first getInstance call creates it.
     */
    private static UndefinedRfIrControllerHelper mInstance;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private UndefinedRfIrControllerHelper() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static UndefinedRfIrControllerHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UndefinedRfIrControllerHelper();
        }
        return mInstance;
    }

    @Override
    public int getCountOfNotAddedChannels(Collection<ControllersParameter> params) {
        // Reports zero missing channels, so callers see nothing left to add.
        return 0;
    }

    @Override
    public int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> params) {
        return 0;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> params) {
        return 0;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> params) {
        return 0;
    }

    /**
     * Answers false for any channel number, so no channel counts as either RF or IR.
     */
    @Override
    public boolean isRfChannel(int channelNumber) {
        return false;
    }

    @Override
    public boolean isIrChannel(int channelNumber) {
        return false;
    }

    /**
     * Does nothing, leaving both the parameter collection and the group unchanged.
     */
    @Override
    public void addChannelsGroup(Collection<ControllersParameter> params, ChannelsGroup channelsGroup) {
    }

    /**
     * Also a no-op, so no channel state is reset when a group is removed through this helper.
     */
    @Override
    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(Collection<ControllersParameter> allParams,
                                                                                 ChannelsGroup removingChannelsGroup) {
    }

    @Override
    public boolean isVisualTypeGrid(Collection<ControllersParameter> params) {
        return false;
    }

    @Override
    public boolean isVisualTypeList(Collection<ControllersParameter> params) {
        return false;
    }

    @Override
    public int getMaxCountOfChannelsGroupRf() {
        // A maximum of zero groups, so group-creation limits are reached immediately.
        return 0;
    }

    @Override
    public int getMaxCountOfChannelsGroupIr() {
        return 0;
    }

    @Override
    public boolean isChannelActivated(Collection<ControllersParameter> params, int channelNumber) {
        return false;
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> params) {
        // Returns a new empty set on each call, so a caller adding to it does not affect later
        // results.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public int getNumberOfNextNotAddedChannelRf(Collection<ControllersParameter> params) {
        // Returns the shared "no channel" marker instead of a real channel number.
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> params) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    /**
     * Returns an empty list whatever countOfFreeChannels is; a request for 3 channels still yields
     * no numbers.
     */
    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> params, int countOfFreeChannels) {
        return new ArrayList<>();
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> params) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> params) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public void setChannelAsUnactivated(Collection<ControllersParameter> params, int channelNumber) {
    }

    @Override
    public void setChannelAsActivated(Collection<ControllersParameter> params, int channelNumber) {
    }

    @Override
    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> params) {
    }

    /**
     * Adds nothing, so it reports that no channel was added.
     */
    @Override
    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> params) {
        return false;
    }

    @Override
    public void setChannelAsNotAdded(Collection<ControllersParameter> params, int channelNumber) {
    }

    @Override
    public void setChannelAsIn(Controller controller, int channelNumber) {
    }

    @Override
    public void setChannelAsOut(Controller controller, int channelNumber) {
    }

    @Override
    public RfIrHelper getRfIrHelper() {
        // Builds a new undefined RfIrHelper on each call rather than reusing one.
        return RfIrHelper.createUndefined();
    }

    /**
     * Returns the caller's own list object with its order unchanged.
     */
    @Override
    public ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> params, ArrayList<String> groupNames) {
        return groupNames;
    }

    @Override
    public void swapChannelsGroups(Controller controller, int position1, int indexInGroupsNames2) {
    }

    @Override
    public int getChannelNumberByNumberOfParamOfChannelName(int paramNumber) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public boolean isParamNumberChannelName(int paramNumber) {
        return false;
    }

    @Override
    public int getNumberOfParamForChannelName(int channelNumber) {
        // Integer.MIN_VALUE is the same sentinel that ExternalStatisticHelper uses for an
        // undefined parameter number.
        return Integer.MIN_VALUE;
    }

    @Override
    public void removeKeyOfChannelsGroup(Collection<ControllersParameter> params, String key) {
    }

    /**
     * Ignores the incoming byte and returns 0 whatever the controller or channel.
     */
    @Override
    public byte createUiInfoOfChannel(byte uiInfoDataOfChannel, Controller controller, int channelNumber) {
        return 0;
    }

    @Override
    public byte getGroupIdFromUiChannelData(byte uiInfoDataOfChannel) {
        // Returns -1 as the group id for any input byte, meaning no group.
        return -1;
    }

    @Override
    public boolean getIsAddedFromUiChannelData(byte uiInfoDataOfChannel) {
        return false;
    }

    @Override
    public boolean getIsInChannelTypeFromUiChannelData(byte uiInfoDataOfChannel) {
        return false;
    }

    @Override
    public boolean getIsOutChannelTypeFromUiChannelData(byte uiInfoDataOfChannel) {
        return false;
    }

    @Override
    public boolean isUiInfoDataOfChannelDefault(byte uiInfoDataOfChannel) {
        // Never treats any UI info byte as default data.
        return false;
    }

    @Override
    public boolean canWorkWithPalette() {
        return false;
    }

    /**
     * Returns an empty array rather than null, so callers can read its length safely.
     */
    @Override
    public byte[] createGroupsData(byte[] groupNames, byte[] groupIcons, byte countOfBlocks) {
        return new byte[0];
    }

    @Override
    public boolean isAllIrChannelsAdded(Collection<ControllersParameter> params) {
        return false;
    }

    @Override
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> params) {
        return false;
    }

    @Override
    public boolean hasTemperatureChannel() {
        return false;
    }

    @Override
    public int getChannelNumberTemperature() {
        // Integer.MIN_VALUE here goes with hasTemperatureChannel returning false.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamNumberTemperatureVisibility() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getNumberSpeechTagParamCommandOn(int channelNumber) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getNumberSpeechTagParamCommandOff(int channelNumber) {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns an empty string rather than null for any channel.
     */
    @Override
    public String getSpeechTagOn(Collection<ControllersParameter> params, int channelNumber) {
        return "";
    }

    @Override
    public String getSpeechTagOff(Collection<ControllersParameter> params, int channelNumber) {
        return "";
    }

    @Override
    public boolean isAnyChannelActivated(Collection<ControllersParameter> allParams, Collection<Integer> channelNumbers) {
        return false;
    }

    @Override
    public boolean isParamNumberSpeechTagOfCommand(int paramNumber) {
        return false;
    }

    @Override
    public boolean hasAlarmChannel() {
        return false;
    }

    /**
     * Integer.MIN_VALUE goes with hasAlarmChannel returning false.
     */
    @Override
    public int getChannelNumberAlarm() {
        return Integer.MIN_VALUE;
    }

    /**
     * The active channel value is 0 for this helper.
     */
    @Override
    public int getChannelValueActive() {
        return 0;
    }
}
