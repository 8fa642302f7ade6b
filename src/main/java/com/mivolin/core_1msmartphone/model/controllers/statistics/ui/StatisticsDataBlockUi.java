/*
 * Holds one statistics block ready for display: its formatted time and lists of named values for
 * output channels or controller state, input channels, parameters and extra flags.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics.ui;

import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;

import java.util.ArrayList;

public class StatisticsDataBlockUi {
    public String time = "";
    public ArrayList<StatisticsEntityDataUi> valuesOfOutChannelsOrControllerStateByNames = new ArrayList<>();
    public ArrayList<StatisticsEntityDataUi> valuesOfInChannelsByNames = new ArrayList<>();
    public ArrayList<StatisticsEntityDataUi> valuesOfParamsByNames = new ArrayList<>();
    public ArrayList<StatisticsEntityDataUi> valuesOfAddParamsByNames = new ArrayList<>();

    /**
     * Stays -1 until mapDataFromModel sets it to the block's zero-based position in the model.
     */
    public int indexInModel = -1;
}
