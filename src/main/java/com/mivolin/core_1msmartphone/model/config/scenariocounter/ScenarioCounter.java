/*
 * Holds the settings of one scenario counter: the watched entity, a condition type with its
 * counter value, a reset time and a status key for the clause. It is Serializable, and every field
 * can be replaced through a setter. The package-private constructor makes a blank counter with a
 * freshly generated key, empty strings and Undefined types. The public constructor sets every
 * field from given values.
 */
package com.mivolin.core_1msmartphone.model.config.scenariocounter;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;

import java.io.Serializable;

public class ScenarioCounter implements Serializable {

    private String mKey;
    /**
     * Undefined defaults here and on the condition type keep a new counter's enum fields non-null
     * until a choice is made.
     */
    private ScenarioCounterType mType = ScenarioCounterType.Undefined;

    /**
     * Starts at the channel helper's undefined channel number until an entity number is set.
     */
    private int mEntityNumber = ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    private int mEntityValue = 0;
    private String mEntityKey;
    private String mEntityCommandKey;

    private ScenarioCounterConditionType mConditionType = ScenarioCounterConditionType.Undefined;
    private int mCounterValue = 0;
    private int mResetTime = 0;
    private String mStatusKeyForClause = "";

    ScenarioCounter() {
        // The key comes from ScenarioCounterHelper.createKey. The entity keys start empty rather
        // than null, so string comparisons on a blank counter do not throw.
        mKey = ScenarioCounterHelper.createKey();
        mEntityKey = "";
        mEntityCommandKey = "";
        mStatusKeyForClause = "";
    }

    public ScenarioCounter(String key,
                           ScenarioCounterType type,
                           int entityNumber,
                           int sensorValue,
                           ScenarioCounterConditionType clauseType,
                           int clauseValue,
                           int resetTime,
                           String statusKeyForClause,
                           String entityKey,
                           String entityCommandKey) {

        mKey = key;
        mType = type;
        mEntityNumber = entityNumber;
        // Parameter names differ from the fields: sensorValue fills the entity value, clauseType
        // the condition type and clauseValue the counter value.
        mEntityValue = sensorValue;
        mConditionType = clauseType;
        mCounterValue = clauseValue;
        mResetTime = resetTime;
        mStatusKeyForClause = statusKeyForClause;
        mEntityKey = entityKey;
        mEntityCommandKey = entityCommandKey;

    }

    public ScenarioCounterType getType() {
        return mType;
    }

    public void setType(ScenarioCounterType type) {
        mType = type;
    }

    public int getEntityNumber() {
        return mEntityNumber;
    }

    public void setEntityNumber(int entityNumber) {
        mEntityNumber = entityNumber;
    }

    public int getEntityValue() {
        return mEntityValue;
    }

    public void setEntityValue(int entityValue) {
        mEntityValue = entityValue;
    }

    public ScenarioCounterConditionType getConditionType() {
        return mConditionType;
    }

    public void setConditionType(ScenarioCounterConditionType conditionType) {
        mConditionType = conditionType;
    }

    public int getCounterValue() {
        return mCounterValue;
    }

    public void setCounterValue(int counterValue) {
        mCounterValue = counterValue;
    }

    public int getResetTime() {
        return mResetTime;
    }

    public void setResetTime(int resetTime) {
        mResetTime = resetTime;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getStatusKeyForClause() {
        return mStatusKeyForClause;
    }

    public void setStatusKeyForClause(String statusKeyForClause) {
        mStatusKeyForClause = statusKeyForClause;
    }

    public String getEntityKey() {
        return mEntityKey;
    }

    public void setEntityKey(String entityKey) {
        mEntityKey = entityKey;
    }

    public String getEntityCommandKey() {
        return mEntityCommandKey;
    }

    public void setEntityCommandKey(String entityCommandKey) {
        mEntityCommandKey = entityCommandKey;
    }
}
