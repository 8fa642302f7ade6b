/*
 * Declares what an RF/IR controller helper offers: building and reading a per-channel ui_info
 * byte, and tracking which channels are added or activated in a caller-supplied Collection of
 * ControllersParameter. It also covers channel groups, grid or list visual type, fixed alarm and
 * temperature channel numbers, group size limits, and mapping channel numbers to the parameter
 * numbers that hold names and speech tags. Most methods take the parameter collection as an
 * argument, so the interface holds no state of its own. The factory in this package hands out
 * UndefinedRfIrControllerHelper for it.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers;

import com.mivolin.imcontrollers.model.channels.channels_group.ChannelsGroup;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public interface ControllerHelperRfIrBase
{
    // *** Значения ui_info каналов устройств ***
    byte createUiInfoOfChannel(byte modeCode, Controller controller, int channelNumber);

    boolean getIsInChannelTypeFromUiChannelData(byte uiData);

    boolean getIsOutChannelTypeFromUiChannelData(byte uiData);

    boolean getIsAddedFromUiChannelData(byte uiData);

    byte getGroupIdFromUiChannelData(byte uiData);

    boolean isUiInfoDataOfChannelDefault(byte uiData);



    // *** Все каналы для РФ/ИК устройств ***
    boolean isRfChannel(int channelNumber);

    boolean isIrChannel(int channelNumber);

    int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> uiParams);

    int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> uiParams);

    int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> uiParams);

    int getCountOfNotAddedChannels(Collection<ControllersParameter> uiParams);

    boolean isChannelAdded(Collection<ControllersParameter> uiParams, int channelNumber);

    boolean isAllRfChannelsAdded(Collection<ControllersParameter> uiParams);

    /**
     * Each of these returns one channel number as an int; getNumbersOfNextNotAddedChannelRf is the
     * form that returns several.
     */
    int getNumberOfNextNotAddedChannelRf( Collection<ControllersParameter> uiParams );

    int getNumberOfNextNotAddedChannelIrIn( Collection<ControllersParameter> uiParams );

    int getNumberOfNextNotAddedChannelIrOut( Collection<ControllersParameter> uiParams );

    int getNumberOfNextNotAddedChannelIr( Collection<ControllersParameter> uiParams );

    boolean isAllIrChannelsAdded(Collection<ControllersParameter> uiParams);

    /**
     * countOfChannelsNeedAdd is final and sets how many channel numbers the caller asks for; the
     * numbers come back in an ArrayList.
     */
    ArrayList<Integer> getNumbersOfNextNotAddedChannelRf( Collection<ControllersParameter> uiParams, final int countOfChannelsNeedAdd );

    /**
     * These three return LinkedHashSet, so iteration keeps insertion order and a channel number
     * can appear at most once.
     */
    LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> uiParams);

    LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> uiParams);

    LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> uiParams);

    boolean canWorkWithPalette();

    boolean isChannelActivated(Collection<ControllersParameter> uiParams, int channelNumber);

    void setChannelAsActivated(Collection<ControllersParameter> uiParams, int channelNumber);

    void setChannelAsUnactivated(Collection<ControllersParameter> uiParams, int channelNumber);

    void setAllChannelsAsUnactivated(Collection<ControllersParameter> uiParams);

    /**
     * Returns a boolean alongside its changes, so one call both marks channels and tells the
     * caller whether any channel was added.
     */
    boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> uiParams);

    void setChannelAsNotAdded(Collection<ControllersParameter> uiParams, int channelNumber);

    boolean isAnyChannelActivated(Collection<ControllersParameter> uiParams, Collection<Integer> channelsNumbers);

    /**
     * Unlike the uiParams methods, these two take the whole Controller, as does swapChannelsGroups
     * below.
     */
    void setChannelAsIn(Controller controller, int number);

    void setChannelAsOut(Controller controller, int number);


    void addChannelsGroup(Collection<ControllersParameter> uiParams, ChannelsGroup channelsGroup);


    /**
     * Takes the unsorted group keys plus uiParams and returns a new ordering as an ArrayList;
     * removeKeyOfChannelsGroup removes one key by its String value.
     */
    ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> uiParams, ArrayList<String> nonSortedGroupsKeys);

    void swapChannelsGroups(Controller controller, int firstKeyIndex, int secondKeyIndex);

    void removeKeyOfChannelsGroup(Collection<ControllersParameter> uiParams, String key);

    /**
     * Works on raw bytes: a value array, a mask array and a group count passed as a byte, and
     * returns a byte array.
     */
    byte[] createGroupsData(byte[] uiParamsValue, byte[] uiParamsMask, byte groupsNumber);

    /**
     * Метод удаляет заданную группу каналов. При этом удаленные каналы контроллера переводятся в состояние
     * "не добавлен" и "не выбран".
     */
    void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(Collection<ControllersParameter> uiParams, ChannelsGroup channelsGroup);

    boolean isVisualTypeGrid(Collection<ControllersParameter> uiParams);

    boolean isVisualTypeList(Collection<ControllersParameter> uiParams);


    int getChannelValueActive();

    // Для существующего уст-ва - номер параметра с информацией по температуре.
    int getParamNumberTemperatureVisibility();

    boolean hasAlarmChannel();

    boolean hasTemperatureChannel();

    int getChannelNumberAlarm();

    int getChannelNumberTemperature();

    // Возвращает максимальное количество каналов в группе:
    int getMaxCountOfChannelsGroupIr();

    int getMaxCountOfChannelsGroupRf();


    /**
     * These methods convert between channel numbers and parameter numbers, and the two boolean
     * checks tell whether a parameter number is a channel-name parameter or a command speech-tag
     * parameter.
     */
    int getChannelNumberByNumberOfParamOfChannelName( int channelParamNumber );
    int getNumberOfParamForChannelName( int channelNumber );
    boolean isParamNumberChannelName( int paramNumber );
    int getNumberSpeechTagParamCommandOff( int paramNumberOfCommandOff );
    int getNumberSpeechTagParamCommandOn( int paramNumberOfCommandOn );
    boolean isParamNumberSpeechTagOfCommand( int paramNumber );

    /**
     * Both read a speech tag as a String from uiParams for the given channel number.
     */
    String getSpeechTagOff(Collection<ControllersParameter> uiParams, int channelNumber );
    String getSpeechTagOn(Collection<ControllersParameter> uiParams, int channelNumber );

    RfIrHelper getRfIrHelper();
}
