/*
 * Interface for helpers of RF and IR controller types. It declares mappings between channel
 * numbers and the parameters holding their names and speech tags, and decoding and building of a
 * per-channel UI info byte that carries in/out type, group id and an added flag. It also declares
 * per-channel added and activated states and channels-group management, counted separately for RF
 * and IR (in and out). Every state query and setter takes the parameter collection or the
 * Controller as an argument, and the interface itself declares no fields.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public interface ControllerHelperRfIrBase
{
    int getChannelNumberByNumberOfParamOfChannelName(int paramNumber);

    boolean isChannelActivated(Collection<ControllersParameter> params, int channelNumber);

    /**
     * The four methods from here read separate pieces of one UI info byte: the in type, the out
     * type, the group id and the added flag.
     */
    boolean getIsInChannelTypeFromUiChannelData(byte uiData);

    boolean getIsOutChannelTypeFromUiChannelData(byte uiData);

    byte getGroupIdFromUiChannelData(byte uiData);

    boolean getIsAddedFromUiChannelData(byte uiData);

    boolean isUiInfoDataOfChannelDefault(byte uiData);

    /**
     * Builds the UI info byte for one channel from a group id and the controller. It is the
     * writing counterpart of the readers above.
     */
    byte createUiInfoOfChannel(byte groupId, Controller controller, int channelNumber);

    int getChannelNumberAlarm();

    int getChannelNumberTemperature();

    boolean hasAlarmChannel();

    boolean hasTemperatureChannel();

    int getParamNumberTemperatureVisibility();

    int getNumberOfParamForChannelName (int channelNumber);

    int getMaxCountOfChannelsGroupRf();

    int getMaxCountOfChannelsGroupIr();

    /**
     * Overall count of not-added channels; the next three methods split the count into RF, IR in
     * and IR out.
     */
    int getCountOfNotAddedChannels(Collection<ControllersParameter> params);

    int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> params);

    int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> params);

    int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> params);

    boolean isChannelAdded(Collection<ControllersParameter> params, int channelNumber);

    boolean isIrChannel(int channelNumber);

    boolean isRfChannel(int channelNumber);

    int getChannelValueActive();

    int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> params);

    int getNumberOfNextNotAddedChannelRf(Collection<ControllersParameter> params);

    int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> params);

    int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> params);

    /**
     * Returns up to count RF channel numbers, unlike the single-number getters above.
     */
    ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> params, int count);

    LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> params);

    void setChannelAsNotAdded(Collection<ControllersParameter> params, int channelNumber);

    void setChannelAsUnactivated(Collection<ControllersParameter> params, int channelNumber);

    void setChannelAsActivated(Collection<ControllersParameter> params, int channelNumber);

    void setChannelAsIn(Controller controller, int channelNumber);

    void setChannelAsOut(Controller controller, int channelNumber);


    RfIrHelper getRfIrHelper();

    void addChannelsGroup(Collection<ControllersParameter> params, ChannelsGroup channelsGroup);

    void removeKeyOfChannelsGroup(Collection<ControllersParameter> params, String groupKey);

    void swapChannelsGroups(Controller controller, int groupIndex1, int groupIndex2);

    void setAllChannelsAsUnactivated(Collection<ControllersParameter> params);

    /**
     * The boolean result reports whether any channel was newly marked as added, so callers can
     * tell whether the call changed anything.
     */
    boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> params);

    LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> params);

    LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> params);

    /**
     * Combines group removal with resetting that group's channels to not added and unactivated in
     * the parameter collection.
     */
    void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(Collection<ControllersParameter> params, ChannelsGroup channelsGroup);

    boolean isAnyChannelActivated(Collection<ControllersParameter> params, Collection<Integer> channelsNumbers);

    boolean isParamNumberChannelName(int paramNumber);

    boolean isAllRfChannelsAdded(Collection<ControllersParameter> params);

    boolean isAllIrChannelsAdded(Collection<ControllersParameter> params);

    /**
     * Returns the group keys in the order stored in the parameters rather than in the order they
     * were passed in.
     */
    ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> params, ArrayList<String> groups);

    boolean isParamNumberSpeechTagOfCommand(int paramNumber);

    int getNumberSpeechTagParamCommandOn(int channelNumber);

    int getNumberSpeechTagParamCommandOff(int channelNumber);

    String getSpeechTagOn(Collection<ControllersParameter> params, int numberSpeechTagParamCommandOn);

    String getSpeechTagOff(Collection<ControllersParameter> params, int numberSpeechTagParamCommandOff);

    boolean isVisualTypeList(Collection<ControllersParameter> params);

    boolean isVisualTypeGrid(Collection<ControllersParameter> params);

    /**
     * Builds a groups data array from existing groups data, UI data and a group id.
     */
    byte[] createGroupsData(byte[] groupsData, byte[] uiData, byte groupId);

    boolean canWorkWithPalette();
}
