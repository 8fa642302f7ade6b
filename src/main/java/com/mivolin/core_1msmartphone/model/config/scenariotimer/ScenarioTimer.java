package com.mivolin.core_1msmartphone.model.config.scenariotimer;

import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.io.Serializable;

/**
 * Timer used by scenario clauses. Its data is the packed 8-byte form that ScenarioTimerHelper
 * reads and writes (week, second, minute, hour, day, month, year).
 */
public class ScenarioTimer implements Serializable {

    private String mKey;
    private long mData;

    /**
     * A new timer gets a fresh key and the default data of TimerDataDetailed: every date, all week
     * days, the time from the current clock.
     */
    public ScenarioTimer() {
        this(ScenarioTimerHelper.convertDetailedDataToPackedData(new TimerDataDetailed()));
    }

    public ScenarioTimer(long data) {
        this(StringHelper.generateRandomString(10, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"), data);
    }

    public ScenarioTimer(String key, long data) {
        mKey = key;
        mData = data;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public long getData() {
        return mData;
    }

    public void setData(long data) {
        mData = data;
    }
}
