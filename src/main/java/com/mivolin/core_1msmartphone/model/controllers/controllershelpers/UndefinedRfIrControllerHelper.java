/*
 * A do-nothing implementation of the RF/IR controller helper interface, shared through one lazily
 * created instance. Lookups answer with neutral values: empty collections, false, zero, an empty
 * string, an empty array, Integer.MIN_VALUE for parameter and temperature numbers, and
 * ChannelsHelper.CHANNEL_NUMBER_UNDEFINED for channel numbers. Methods marked "Do nothing" never
 * touch their arguments, so a caller holding this object gets results rather than a null
 * reference. The only state is the static instance field. The one value passed back from input is
 * the list given to sortGroupsByStoredOrder.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class UndefinedRfIrControllerHelper implements ControllerHelperRfIrBase {

    /**
     * Stays null until the first getInstance call and is never reset afterwards.
     */
    private static UndefinedRfIrControllerHelper mInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * class keeps no other state, so every caller sees identical behaviour.
     */
    public static UndefinedRfIrControllerHelper getInstance() {
        if ( mInstance == null ) {
            mInstance = new UndefinedRfIrControllerHelper();
        }
        return mInstance;
    }
    /**
     * Private, so getInstance is the only way to obtain an object of this class.
     */
    private UndefinedRfIrControllerHelper() {
    }

    @Override
    public RfIrHelper getRfIrHelper() {
        // Delegates to RfIrHelper.createUndefined on each call instead of holding a helper in a
        // field.
        return RfIrHelper.createUndefined();
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(final Collection<ControllersParameter> parameters) {
        // Builds a new empty set per call, so a caller that adds to the result does not change
        // what later calls return.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> parameters) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> parameters) {
        return new LinkedHashSet<>();
    }

    @Override
    public int getNumberSpeechTagParamCommandOn(final int channelNumber) {
        // Integer.MIN_VALUE means "no parameter number" here and in the other parameter-number
        // getters below.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getNumberSpeechTagParamCommandOff(final int channelNumber) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamNumberSpeechTagOfCommand (final int paramNumber) {
        // False for any number, which matches the On and Off getters above, since neither yields a
        // real parameter number.
        return false;
    }

    @Override
    public boolean hasTemperatureChannel() {
        // False, matching getChannelNumberTemperature and getParamNumberTemperatureVisibility,
        // which both return Integer.MIN_VALUE.
        return false;
    }

    @Override
    public int getChannelNumberTemperature() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamNumberTemperatureVisibility() {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean hasAlarmChannel() {
        return false;
    }

    @Override
    public int getChannelNumberAlarm() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueActive() {
        // Returns 0, not Integer.MIN_VALUE, so this value is not the sentinel used by the other
        // number getters.
        return 0;
    }


    @Override
    public int getNumberOfParamForChannelName (final int channelNumber) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamNumberChannelName (final int paramNumber) {
        return false;
    }

    @Override
    public int getChannelNumberByNumberOfParamOfChannelName (final int paramNumber) {
        // Channel lookups return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, while parameter lookups
        // return Integer.MIN_VALUE; callers must compare against the matching constant.
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public String getSpeechTagOn (final Collection<ControllersParameter> parameters, final int channelNumber) {
        // Neither argument is read, so any channel number or parameter collection yields the empty
        // string.
        return "";
    }

    @Override
    public String getSpeechTagOff (final Collection<ControllersParameter> parameters, final int channelNumber) {
        return "";
    }

    @Override
    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> parameters) {
        // Do nothing
    }

    @Override
    public void setChannelAsActivated(final Collection<ControllersParameter> parameters, final int channelNumber) {
        // Do nothing
    }

    @Override
    public void setChannelAsUnactivated(final Collection<ControllersParameter> parameters, final int channelNumber) {
        // Do nothing
    }

    @Override
    public boolean isChannelActivated(final Collection<ControllersParameter> parameters, final int channelNumber) {
        // False for every channel, which is consistent with the empty activated set returned
        // above.
        return false;
    }

    @Override
    public boolean isAnyChannelActivated(
            final Collection<ControllersParameter> parameters,
            final Collection<Integer> channelsNumbers ) {
        return false;
    }

    @Override
    public ArrayList<String> sortGroupsByStoredOrder(
            final Collection<ControllersParameter> parameters,
            final ArrayList<String> groupKeys
    ) {
        // Returns the caller's own list object unchanged, not a copy; later edits to either
        // reference affect both.
        return groupKeys;
    }

    @Override
    public void swapChannelsGroups(
            final Controller controller,
            final int firstIndex,
            final int secondIndex
    ) {
        // Do nothing
    }

    @Override
    public void addChannelsGroup(final Collection<ControllersParameter> parameters, final ChannelsGroup channelsGroup) {
        // Do nothing
    }

    @Override
    public void removeKeyOfChannelsGroup(final Collection<ControllersParameter> parameters, final String groupKey) {
        // Do nothing
    }

    @Override
    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated (
            final Collection<ControllersParameter> parameters,
            final ChannelsGroup channelsGroup
    ) {
        // Do nothing
    }

    // Here described only methods specific for RF, IR

    @Override
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> parameters) {
        // False for both RF and IR even though the not-added counts below are zero.
        return false;
    }

    @Override
    public boolean isAllIrChannelsAdded( Collection<ControllersParameter> parameters) {
        return false;
    }

    @Override
    public int getCountOfNotAddedChannels(final Collection<ControllersParameter> parameters) {
        // Zero for the total and for each of the RF, IR input and IR output counts, matching the
        // empty not-added set.
        return 0;
    }

    @Override
    public int getCountOfNotAddedChannelsRf(final Collection<ControllersParameter> parameters) {
        return 0;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_In(final Collection<ControllersParameter> parameters) {
        return 0;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_Out(final Collection<ControllersParameter> parameters) {
        return 0;
    }

    @Override
    public int getNumberOfNextNotAddedChannelRf(final Collection<ControllersParameter> parameters) {
        // The undefined channel number here and in the IR variants tells callers there is no next
        // channel to add.
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(
            final Collection<ControllersParameter> parameters,
            final int countOfChannels
    ) {
        // Empty for any countOfChannels, so a request for 3 channels still yields an empty list.
        return new ArrayList<>();
    }

    @Override
    public int getNumberOfNextNotAddedChannelIr(final Collection<ControllersParameter> parameters) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrIn(final Collection<ControllersParameter> parameters) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrOut(final Collection<ControllersParameter> parameters) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public void setChannelAsNotAdded(final Collection<ControllersParameter> parameters, final int channelNumber) {
        // Do nothing
    }

    @Override
    public boolean isChannelAdded(final Collection<ControllersParameter> parameters, final int channelNumber) {
        return false;
    }

    @Override
    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(
            final Collection<ControllersParameter> parameters
    ) {
        // False because no channel is ever marked as added.
        return false;
    }

    @Override
    public byte[] createGroupsData(final byte[] dataCurrent, final byte[] dataAdditional, final byte groupId) {
        // Neither input array nor groupId is read; callers get a zero-length array regardless of
        // what dataCurrent held.
        return new byte[0];
    }

    @Override
    public int getMaxCountOfChannelsGroupRf() {
        // A maximum group size of zero applies to both RF and IR.
        return 0;
    }

    @Override
    public int getMaxCountOfChannelsGroupIr() {
        return 0;
    }

    @Override
    public boolean isVisualTypeList (final Collection<ControllersParameter> parameters) {
        // Both visual-type checks return false, so the parameters select neither list nor grid
        // layout.
        return false;
    }

    @Override
    public boolean isVisualTypeGrid (final Collection<ControllersParameter> parameters) {
        return false;
    }


    @Override
    public boolean isUiInfoDataOfChannelDefault (final byte uiChannelData) {
        // Each UI channel-data decoder ignores its byte, so no bit pattern reports default, in,
        // out or added.
        return false;
    }

    @Override
    public boolean getIsInChannelTypeFromUiChannelData (final byte uiChannelData) {
        return false;
    }

    @Override
    public boolean getIsOutChannelTypeFromUiChannelData (final byte uiChannelData) {
        return false;
    }

    @Override
    public boolean getIsAddedFromUiChannelData (final byte uiChannelData) {
        return false;
    }

    @Override
    public byte getGroupIdFromUiChannelData (final byte uiChannelData) {
        // A group id of -1 is the value returned for every UI byte.
        return (byte)-1;
    }

    @Override
    public byte createUiInfoOfChannel (final byte baseUiData, final Controller controller, final int channelNumber) {
        // Returns 0 instead of baseUiData, so the caller's base bits are not carried into the
        // result.
        return 0;
    }

    @Override
    public void setChannelAsIn(final Controller controller, final int channelNumber) {
        // Do nothing
    }

    @Override
    public void setChannelAsOut(final Controller controller, final int channelNumber) {
        // Do nothing
    }

    @Override
    public boolean isRfChannel(final int channelNumber) {
        // False here and in isIrChannel, so a channel number counts as neither RF nor IR.
        return false;
    }

    @Override
    public boolean isIrChannel(final int channelNumber) {
        return false;
    }

    @Override
    public boolean canWorkWithPalette() {
        // Palette support is reported as unavailable.
        return false;
    }
}
