/*
 * One time-stamped statistics sample: channel values and parameter values keyed by number, plus
 * flags telling whether internet and cloud status were present and what they were.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics;

import android.util.SparseIntArray;

public class StatisticsDataBlockModel {
    public long timeMillisecond = 0;
    public SparseIntArray channelsValuesByNumbers = new SparseIntArray();
    public SparseIntArray paramsValuesByNumbers = new SparseIntArray();

    public boolean internetParamExist;
    public boolean internetAvailable;

    public boolean cloudParamExist;
    public boolean cloudAvailable;

    /**
     * The sparse arrays are copied with clone, so the copy's maps can be changed without touching
     * this block.
     */
    public StatisticsDataBlockModel cloneThis() {
        StatisticsDataBlockModel block = new StatisticsDataBlockModel();
        block.timeMillisecond = timeMillisecond;
        block.channelsValuesByNumbers = channelsValuesByNumbers.clone();
        block.paramsValuesByNumbers = paramsValuesByNumbers.clone();
        block.internetParamExist = internetParamExist;
        block.internetAvailable = internetAvailable;
        block.cloudParamExist = cloudParamExist;
        block.cloudAvailable = cloudAvailable;
        return block;
    }

}
